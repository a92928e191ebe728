package com.lorratix.streaming

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.material3.Text
import androidx.core.view.WindowCompat
import com.lorratix.streaming.i18n.UiText
import com.lorratix.streaming.ui.PristineTheme

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContent {
            PristineTheme {
                Text(UiText.text("Continue with Pristine Classical"))
            }
        }
    }
}
