/*
 * Keeps a shared flag recording whether a DNS lookup of a fixed host succeeds. After startChecks
 * is called, a timer refreshes the flag once a second, and isInternetAvailable only reads the
 * latest value.
 */
package com.quanevo.dominiclub

import java.net.InetAddress
import java.util.Timer
import kotlin.concurrent.scheduleAtFixedRate

class ConnectionChecker {

    companion object staticFields {

        /**
         * Volatile because the timer thread writes this flag while other threads read it.
         */
        @Volatile
        var m_isInternetAvailable = false

        fun startChecks() {
            // check the connection every second
            val timer: Timer = Timer()
            timer.scheduleAtFixedRate(0L, 1000L) {
                checkConnection()
            }
        }

        fun checkConnection() {
            try {
                val pingLink = "apple.com"
                val addrObj: InetAddress = InetAddress.getByName(pingLink)
                m_isInternetAvailable = !addrObj.equals("")
            } catch (e: Exception) {
                m_isInternetAvailable = false
            }
        }

        fun isInternetAvailable(): Boolean {
            return m_isInternetAvailable
        }
    }
}
