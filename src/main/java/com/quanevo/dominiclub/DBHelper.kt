/*
 * Loads every key/value row from a content provider URI into an in-memory map through an
 * asynchronous CursorLoader, then runs the completion callback once. Construction starts the
 * loader, and getValue reads only the map, so it returns null until loading finishes. setValue and
 * removeValue update the map and also write through to the content resolver.
 */
package com.quanevo.dominiclub

import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle

import androidx.fragment.app.FragmentActivity
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader

import java.util.HashMap

class DBHelper(val m_fragmentActivity:FragmentActivity, val m_contentURI:Uri, onComplete:() -> Unit) :
    LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Nullable so that onCompleteFun can drop the callback after its first call, which keeps it to
     * at most one run.
     */
    var m_onComplete:(() -> Unit)? = onComplete

    var m_dbContent : HashMap<String, String> = HashMap()

    init {
        LoaderManager.getInstance(m_fragmentActivity).initLoader(
            0, // identifier of Loader for async query
            null, // additional parameters
            this
        )
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        return CursorLoader(m_fragmentActivity,
            m_contentURI,
            null, null, null,
            DCContentProvider.Companion.dbFields._key)
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        // A null cursor still completes the caller and leaves the map unchanged.
        if (data == null) {
            onCompleteFun()
            return
        }
        m_dbContent.clear()
        data.moveToFirst()
        // Column 0 is read as the key and column 1 as the value, so the provider's column order
        // matters. A repeated key keeps the last row's value, and an empty cursor leaves the map
        // empty.
        while (!data.isAfterLast) {
            var _key = data.getString(0)
            var _value = data.getString(1)
            m_dbContent.put(_key, _value)
            data.moveToNext()
        }
        // Destroying loader 0 after a single load stops further callbacks, so later provider
        // changes do not reload and overwrite the map.
        LoaderManager.getInstance(m_fragmentActivity).destroyLoader(0)
        onCompleteFun()
    }

    private fun onCompleteFun() {
        m_onComplete?.invoke()
        m_onComplete = null
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {}

    fun getValue(_key:String):String? {
        return m_dbContent.get(_key)
    }

    fun setValue(_key:String, _value:String) {
        var value = ContentValues()
        value.put(DCContentProvider.Companion.dbFields._key, _key)
        value.put(DCContentProvider.Companion.dbFields._value, _value)
        // The map is updated before the provider insert, so getValue sees the new value even while
        // the insert is still running.
        m_dbContent.put(_key, _value)
        val rpCont = m_fragmentActivity.contentResolver
        rpCont.insert(DCContentProvider.Companion.contentProviderStuff.contentUri, value)
    }

    fun removeValue(_key:String) {
        m_dbContent.remove(_key)
        val rpCont = m_fragmentActivity.contentResolver
        // quotes in the key are doubled so it stays a single SQL literal
        rpCont.delete(m_contentURI, DCContentProvider.Companion.dbFields._key + " = '" + _key.replace("'", "''") + "'", null)
    }

    companion object staticFields {
        enum class dbKeys(private val _key: String) {
            LOGGED_OUT("LOGGED_OUT"),
            USER_ID("USER_ID");

            fun get_key():String { return _key }
        }
    }
}
