/*
 * Captures a View as a bitmap and saves it as a JPEG in the device's MediaStore images. saveView
 * renders the view through its drawing cache, then saveBitmap gets a new row from createImageUri,
 * writes the compressed image into it and requests a media scan only if compression succeeded.
 */
package com.fennoren.ais.util

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import com.fennoren.ais.config.AppContextHolder
import java.text.SimpleDateFormat
import java.util.Date

object ImageSaver {

    private fun saveBitmap(bitmap: Bitmap) {
        // If either resolver call returns null, the save is skipped silently.
        val imgUri = createImageUri(AppContextHolder.application) ?: return
        val outputStream = AppContextHolder.application.contentResolver.openOutputStream(imgUri) ?: return
        if (outputStream.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 70, it) }) {
            AppContextHolder.application.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imgUri))
        }
    }

    private fun createImageUri(context: Context): Uri? {
        val now = System.currentTimeMillis()
        // The name has one-second resolution, so two saves within the same second share a display
        // name.
        val filename =
                SimpleDateFormat("yyyyMMdd_HHmmss").format(Date(now))
        val image = ContentValues(3)
        image.put(MediaStore.Images.Media.DISPLAY_NAME, filename)
        image.put(MediaStore.Images.Media.DATE_TAKEN, now)
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        val resolver = context.contentResolver
        // Uses the external image collection when shared storage is mounted, otherwise the
        // internal one.
        return if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image)
        } else {
            resolver.insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, image)
        }
    }

    fun saveView(view: View) {
        val bitmap = captureView(view)
        // Failures are printed and swallowed, so callers get no error signal.
        try {
            saveBitmap(bitmap)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun captureView(view: View): Bitmap {
        view.isDrawingCacheEnabled = true
        view.buildDrawingCache(true)
        return Bitmap.createBitmap(view.drawingCache)
    }
}
