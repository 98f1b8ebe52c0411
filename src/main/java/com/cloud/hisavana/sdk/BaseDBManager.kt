/*
 * Lazily opens one writable SQLite database named hisavana_ad.db and creates its single default_ad
 * table the first time the file is made. The database is kept in the protected database field for
 * subclasses, which call openDatabase before they use that field.
 */
package com.cloud.hisavana.sdk

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.cloud.hisavana.sdk.api.config.AdManager

/**
 * Opens the SDK's SQLite database in the application context that AdManager holds.
 */
open class BaseDBManager {

    protected var database: SQLiteDatabase? = null

    /**
     * The lock makes the check and the open one step, so threads that call at once share one
     * database object.
     */
    @Synchronized
    protected fun openDatabase() {
        // Opens anew when the field is still null or the database was closed; an open one is
        // reused.
        if (database?.isOpen != true) {
            // The helper finds the file through AdManager's context, so AdManager.init has to run
            // before the first open.
            database = DBHelper(AdManager.getContext()).writableDatabase
        }
    }

    private class DBHelper(context: Context?) : SQLiteOpenHelper(context, DB_NAME, null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(CREATE_DEFAULT_AD)
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    companion object {
        private const val DB_NAME = "hisavana_ad.db"

        // displayed_times counts today's displays; displayed_date is the day it counts, empty
        // until the first display.
        private const val CREATE_DEFAULT_AD = "CREATE TABLE IF NOT EXISTS default_ad (" +
                "ad_creative_id INTEGER PRIMARY KEY, " +
                "codeSeatId TEXT, " +
                "ad_type INTEGER, " +
                "price REAL, " +
                "ad_request_ver INTEGER, " +
                "start_date TEXT, " +
                "end_date TEXT, " +
                "display_max_times INTEGER, " +
                "file_path TEXT, " +
                "default_country_white TEXT, " +
                "default_country_black TEXT, " +
                "default_brand_white TEXT, " +
                "default_brand_black TEXT, " +
                "ad_bean TEXT, " +
                "displayed_times INTEGER DEFAULT 0, " +
                "displayed_date TEXT DEFAULT '')"
    }
}
