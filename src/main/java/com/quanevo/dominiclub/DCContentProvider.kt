/*
 * Exposes one key/value table in a local SQLite database through a content provider whose URIs
 * address either the whole table or a single row by key, and finds other installed providers that
 * follow the same naming. Query, update and delete each build a fresh UriMatcher from the
 * authority in the incoming URI, so the provider answers under whatever authority it is registered
 * with. By-key requests turn the last path segment into a key condition that is joined with the
 * caller's selection. Insert writes with replace and notifies on the new row's URI, while update
 * and delete notify on the request URI.
 */
package com.quanevo.dominiclub

import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri

class DCContentProvider: ContentProvider() {

    override fun onCreate(): Boolean {
        // The helper creates the table on first open, and on a version change it drops and
        // recreates the table, which discards all stored rows.
        val helperDb = DatabaseHelper(context, dbStuff.m_dbName, null, dbStuff.m_dbVersion)
        db = helperDb.writableDatabase
        return db != null
    }

    /**
     * Null until onCreate opens the database; insert, update and delete reach it through safe
     * calls, so without it they yield null or 0.
     */
    private var db: SQLiteDatabase? = null

    override fun insert(uri: Uri, cv: ContentValues?): Uri? {
        // Starting at -1 means an exception from replace leaves a value that is not positive,
        // which leads to the update fallback; only a null database yields null.
        var l: Long? = -1
        try {
            // replace deletes any row with the same _key, which is the primary key, and inserts
            // anew; it returns the new row id, or -1 on failure.
            l = db?.replace(dbStuff.m_tableName, "", cv)
        } catch (e: Exception) {
            print(e.localizedMessage)
        }

        if (l == null) { return null }

        // A positive row id means the write succeeded; the notification URI is built from this
        // app's own authority, not from the request uri.
        if (l > 0) {
            val result = ContentUris.withAppendedId(contentProviderStuff.contentUri, l)
            context?.contentResolver?.notifyChange(result, null)
            return result
        }

        // A failed replace falls back to updating the row of the same key alone.
        if (update(uri, cv, whereByKey(null), arrayOf(cv?.getAsString(dbFields._key).orEmpty())) > 0) return uri
        // With a by-key uri, the fallback matches both the path key and the key from cv, because
        // update wraps the selection again.
        return null
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val sqLiteQueryBuilder = SQLiteQueryBuilder()
        sqLiteQueryBuilder.tables = dbStuff.m_tableName
        // The map is rebuilt on every call, but both recognised request types then clear it from
        // the builder, so it applies only to URIs that match neither type.
        dbStuff.m_keysProjectionMap = HashMap()
        dbStuff.m_keysProjectionMap.put(dbFields._key, dbFields._key)
        dbStuff.m_keysProjectionMap.put(dbFields._value, dbFields._value)
        sqLiteQueryBuilder.projectionMap = dbStuff.m_keysProjectionMap

        var selectionString: String? = selection
        var whereArgs: Array<out String>? = selectionArgs

        when (Matcher.get(uri).match(uri)) {
            possilbleRequests.CONFIG -> sqLiteQueryBuilder.projectionMap = null
            possilbleRequests.CONFIG_BY_KEY -> {
                sqLiteQueryBuilder.projectionMap = null
                selectionString = whereByKey(selection)
                // The path key goes first so it binds to the leading ? from whereByKey; e.g. path
                // config/sound with selection "_value = ?" and args ["on"] gives "_key = ? AND
                // (_value = ?)" with ["sound","on"].
                whereArgs = arrayOf(uri.pathSegments[1]) + selectionArgs.orEmpty()
            }

        }


        val cursor = sqLiteQueryBuilder.query(db, projection, selectionString, whereArgs, null, null, sortOrder)
        // Observers of this cursor are told of later notifyChange calls on this URI.
        cursor.setNotificationUri(context?.contentResolver, uri)
        return cursor
    }

    /**
     * A URI of neither type updates nothing and returns 0, yet observers are still notified.
     */
    override fun update(uri: Uri, cv: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        var result: Int? = 0

        when (Matcher.get(uri).match(uri)) {
            possilbleRequests.CONFIG -> {
                result = db?.update(dbStuff.m_tableName, cv, selection, selectionArgs)
            }

            possilbleRequests.CONFIG_BY_KEY -> {
                val whereString = whereByKey(selection)
                val whereArgs = arrayOf<String>(uri.pathSegments[1]) + selectionArgs.orEmpty()
                result = db?.update(dbStuff.m_tableName, cv, whereString, whereArgs)
            }
        }

        // A missing database counts as zero rows changed.
        if (result == null) { result = 0 }


        context?.contentResolver?.notifyChange(uri, null)
        return result
    }

    /**
     * Mirrors update: a by-key URI adds the key condition, and a URI of neither type deletes
     * nothing.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        var result: Int? = 0

        when (Matcher.get(uri).match(uri)) {
            possilbleRequests.CONFIG -> {
                result = db?.delete(dbStuff.m_tableName, selection, selectionArgs)
            }

            possilbleRequests.CONFIG_BY_KEY -> {
                val whereString = whereByKey(selection)
                val whereArgs = arrayOf<String>(uri.pathSegments[1]) + selectionArgs.orEmpty()
                result = db?.delete(dbStuff.m_tableName, whereString, whereArgs)
            }
        }

        if (result == null) {result = 0}
        context?.contentResolver?.notifyChange(uri, null)
        return result
    }

    // A by-key request matches its key and, when given, the caller's selection too.
    private fun whereByKey(selection: String?): String {
        // The parentheses keep an OR in the caller's selection from escaping the key condition.
        return dbFields._key + " = ?" + (if (selection.isNullOrEmpty()) "" else " AND ($selection)")
    }

    override fun getType(uri: Uri): String? {
        when (Matcher.get(uri).match(uri)) {
            possilbleRequests.CONFIG -> return contentProviderStuff.CURSOR_DIR + "/vnd.quanevo." + dbStuff.m_dbName
            possilbleRequests.CONFIG_BY_KEY -> return contentProviderStuff.CURSOR_ITEM + "/vnd.quanevo." + dbStuff.m_dbName

            else -> {
                // An unknown URI throws here rather than returning null.
                throw IllegalArgumentException("Unsupported URI: " + uri.toString())
            }
        }
    }

    companion object {
        object possilbleRequests {
            const val CONFIG = 1
            const val CONFIG_BY_KEY = 2
        }

        object dbStuff {
            val m_dbName = "DClub"
            val m_tableName = "config"
            val m_dbVersion = 1

            val m_createDbTable = """CREATE TABLE $m_tableName (_key CHAR(64) PRIMARY KEY NOT NULL, _value CHAR(128) NOT NULL);"""
            val m_dropDbTable = """DROP TABLE IF EXISTS $m_tableName"""

            /**
             * Shared mutable state that every query replaces.
             */
            var m_keysProjectionMap: HashMap<String, String> = HashMap()
        }

        object dbFields {
            val _key = "_key"
            val _value = "_value"
        }

        object Matcher  {
            fun get(uri: Uri): UriMatcher {
                // The table path matches CONFIG and the table path plus exactly one further
                // segment matches CONFIG_BY_KEY; deeper paths match nothing.
                val uriMatcher = UriMatcher(UriMatcher.NO_MATCH)
                uriMatcher.addURI(contentProviderStuff.getProviderNameByUri(uri), dbStuff.m_tableName, possilbleRequests.CONFIG)
                uriMatcher.addURI(contentProviderStuff.getProviderNameByUri(uri), dbStuff.m_tableName + "/*", possilbleRequests.CONFIG_BY_KEY)

                return uriMatcher
            }
        }

        object contentProviderStuff {

            fun getProviderNameByUri(uri: Uri): String {
                val clazz = "." + DCContentProvider::class.simpleName
                val pathUri = uri.toString()

                var result = pathUri.replace(clazz, "")
                result = result.replace("content://", "")
                result = result.substringBefore("/" + dbStuff.m_tableName)
                result = result + clazz

                return result
            }

            /**
             * This app's own authority, built from its game id.
             */
            val providerNameByGameInfo: String get() {
                val clazz = "." + DCContentProvider::class.simpleName
                return Helper.m_gameInfo.m_gameId + clazz
            }

            val URL: String get() = "content://" + providerNameByGameInfo + "/" + dbStuff.m_tableName

            val contentUri: Uri get() = Uri.parse(URL)

            val CURSOR_DIR = ContentResolver.CURSOR_DIR_BASE_TYPE
            val CURSOR_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE
        }

        class DatabaseHelper: SQLiteOpenHelper {
            constructor(
                context: Context?,
                name: String?,
                factory: SQLiteDatabase.CursorFactory?,
                version: Int
            ) : super(context, name, factory, version) {
            }

            override fun onCreate(db: SQLiteDatabase?) {
                if (db == null) return
                db.execSQL(dbStuff.m_createDbTable)
            }

            override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
                if (db == null) return
                db.execSQL(dbStuff.m_dropDbTable)
                onCreate(db)
            }
        }

        /**
         * Collects full table URIs of every installed provider whose authority matches the
         * pattern, then puts this app's own URI at index 0.
         */
        fun getDCContentProviders(context: Context): ArrayList<String> {
            val result = ArrayList<String>()

            val providerNameDc = contentProviderStuff.providerNameByGameInfo

            val packageManager = context.packageManager
            val listOfInstalledPackages = packageManager.getInstalledPackages(PackageManager.GET_PROVIDERS)
            for (packageInfo in listOfInstalledPackages) {
                if (packageInfo.providers == null) continue

                for (providerInfo in packageInfo.providers) {
                    if (providerInfo == null || providerInfo.authority == null) continue

                    // containsMatchIn lets the pattern occur anywhere within the authority.
                    when (Regex("com\\.quanevo\\..*DCContentProvider").containsMatchIn(providerInfo.authority)) {
                        true -> {
                            val authorityStr = providerInfo.authority

                            // This app's own authority is skipped here because it is added at the
                            // front afterwards.
                            if (authorityStr == null ||
                                authorityStr == providerNameDc) {continue }


                            result.add(getFullProviderPath(authorityStr))
                        }

                        else -> null
                    }
                }
            }

            //add own provider always
            result.add(0, getFullProviderPath(providerNameDc))

            return result
        }

        /**
         * Compares the full table URI string exactly.
         */
        fun isOurProvider(inProvider: String): Boolean {
            val us = getFullProviderPath(contentProviderStuff.providerNameByGameInfo)
            return us == inProvider
        }

        private fun getFullProviderPath(shortPath: String): String {
            return "content://" + shortPath + "/" + dbStuff.m_tableName
        }
    }
}
