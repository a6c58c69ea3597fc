/*
 * Activity that only shows the activity_upload_image layout and has no logic of its own.
 */
package com.app.clapingoteacher.ui.profile

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.app.clapingoteacher.R

class UploadImage : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_image)
    }
}
