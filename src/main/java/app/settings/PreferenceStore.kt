/*
 * Wraps default SharedPreferences for synchronous string writes and null-free reads.
 */
package app.settings

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.fennoren.ais.config.AppContextHolder

object PreferenceStore {
    /**
     * Created on first access, so AppContextHolder.application must already be set.
     */
    private val prefs: SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(AppContextHolder.application)
    private val editor: SharedPreferences.Editor = prefs.edit()

    fun saveString(key: String?, value: String?) {
        editor.putString(key, value)
        editor.commit()
    }

    /**
     * Saving null removes the key, which then reads back as empty.
     */
    fun getString(key: String?): String = prefs.getString(key, null) ?: ""
}
