/*
 * Exposes five string settings as properties, each read and written through PreferenceStore under
 * its own fixed key, so an unset one reads back as an empty string.
 */
package app.settings

// 持久化存储配置
object AppSettings {
    /**
     * Setters commit synchronously, so a getter called right after sees the new value.
     */
    var webAccountList: String
        get() = PreferenceStore.getString("WEB_ACCOUNT_LIST")
        set(value) { PreferenceStore.saveString("WEB_ACCOUNT_LIST", value) }

    var firebaseId: String
        get() = PreferenceStore.getString("FIREBASE_ID")
        set(value) { PreferenceStore.saveString("FIREBASE_ID", value) }

    var afId: String
        get() = PreferenceStore.getString("AF_ID")
        set(value) { PreferenceStore.saveString("AF_ID", value) }

    var protocolUrl: String
        get() = PreferenceStore.getString("PROTOCOL_URL")
        set(value) { PreferenceStore.saveString("PROTOCOL_URL", value) }

    var gaId: String
        get() = PreferenceStore.getString("GA_ID")
        set(value) { PreferenceStore.saveString("GA_ID", value) }
}
