package com.quanevo.dominiclub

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
        // Value 6 is ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE.
        requestedOrientation = 6

        setContentView(R.layout.no_internet_connection_activity)

        // Both buttons only close the screen; no retry or connectivity check happens here.
        findViewById<Button>(R.id.closeBtn).setOnClickListener {
            finish()
        }

        findViewById<ImageButton>(R.id.okBtn).setOnClickListener {
            finish()
        }
    }
}
