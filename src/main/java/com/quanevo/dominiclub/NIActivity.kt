/*
 * Shows a full-screen landscape screen built from the no_internet_connection_activity layout,
 * whose two buttons both just close it.
 */
package com.quanevo.dominiclub

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity

class NIActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        // Sensor landscape lets the screen turn between the two landscape orientations but never
        // into portrait.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE

        setContentView(R.layout.no_internet_connection_activity)

        findViewById<Button>(R.id.closeBtn).setOnClickListener {
            finish()
        }

        findViewById<ImageButton>(R.id.okBtn).setOnClickListener {
            finish()
        }
    }
}
