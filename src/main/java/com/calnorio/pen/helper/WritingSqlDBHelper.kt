/*
 * Creates and migrates the SQLite file "write.db" that holds notebooks, notes, point data and
 * bitmap blobs. The framework calls onCreate once for a new file and onUpgrade when the stored
 * version is below DB_VERSION. onUpgrade adds the missing columns for the exact version pair it
 * receives and then reruns onCreate to build any table still absent. The nested objects and the
 * companion hold the column and table names that queries use to reach these tables.
 */
package com.calnorio.pen.helper

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * SQLiteOpenHelper opens the file lazily on the first getReadableDatabase or getWritableDatabase
 * call, and that is when onCreate or onUpgrade runs.
 */
class WritingSqlDBHelper(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    /**
     * Builds the full version 6 schema. db is nullable, so every execSQL is skipped when it is
     * null. Each statement uses "if not exists", so onUpgrade can call this method on a file that
     * already has some of the tables.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        // An integer primary key is SQLite's rowid alias, so an insert that leaves id out gets the
        // next free value. notelist is stored as a single text value.
        val sqlTableNoteAll = """create table if not exists note_all 
                (${NoteAllName.ID} integer primary key,
                 ${NoteAllName.NAME} text,
                ${NoteAllName.TIME} text,
                ${NoteAllName.NOTELIST} text)
                """
        db?.execSQL(sqlTableNoteAll)

        // bitmap and write_pen have the same three columns. The BLOB column stores raw bytes
        // exactly as they are inserted.
        val sqlTableBitmap = """create table if not exists bitmap 
                (${BitmapPenName.ID} integer primary key,
                ${BitmapPenName.TIME} text,
                ${BitmapPenName.BITMAP} BLOB)
                """
        db?.execSQL(sqlTableBitmap)

        val sqlTableWrite = """create table if not exists write_pen 
                (${WritePenName.ID} integer primary key,
                ${WritePenName.TIME} text,
                ${WritePenName.BITMAP} BLOB)
                """
        db?.execSQL(sqlTableWrite)

        // SQLite table names are case-insensitive, so "Point" here and TABLE_POINT resolve to the
        // same table.
        val sqlTablePoint = """create table if not exists Point 
                (${PointName.ID} integer primary key,
                ${PointName.TIME} text,
                ${PointName.POINT} text,
                ${PointName.PAINT} text,
                ${PointName.PHOTOPOINT} text)
                """
        db?.execSQL(sqlTablePoint)

        // This column list must include every column the upgrade branches add (page, edit, audio,
        // image, bitmap), so that a fresh file and an upgraded file end up with the same note
        // columns.
        val sqlTableNote = """create table if not exists note 
                (${NoteName.ID} integer primary key,
                ${NoteName.TIME} text,
                ${NoteName.TYPE} text,
                ${NoteName.WRITE} text,
                ${NoteName.SAVEPOINT} BLOB,
                ${NoteName.BITMAP} BLOB,
                ${NoteName.PAGE} text,
                ${NoteName.EDIT} text,
                ${NoteName.AUDIO} text,
                ${NoteName.IMAGE} text)
                """
        db?.execSQL(sqlTableNote)

    }

    /**
     * Runs once with the stored and target versions rather than once per step, so each (old, new)
     * pair has its own branch that lists every change between them. With DB_VERSION at 6, only the
     * branches whose newVersion is 6 can match. For example, a file at version 3 enters the 3→6
     * branch and gains audio, image and bitmap.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        if (oldVersion == 1 && newVersion == 2){
            val sqlTableNote = """create table if not exists bitmap 
                (${BitmapPenName.ID} integer primary key,
                ${BitmapPenName.TIME} text,
                ${BitmapPenName.BITMAP} BLOB)
                """
            db?.execSQL(sqlTableNote)
            // SQLite throws if "add column" names a column that already exists. Each branch
            // therefore adds only the columns introduced after oldVersion.
            db?.execSQL("alter table note add column page text")
        }
        if (oldVersion == 2 && newVersion == 3){
            db?.execSQL("alter table note add column edit text")
        }
        if (oldVersion == 1 && newVersion == 3){
            val sqlTableNote = """create table if not exists bitmap 
                (${BitmapPenName.ID} integer primary key,
                ${BitmapPenName.TIME} text,
                ${BitmapPenName.BITMAP} BLOB)
                """
            db?.execSQL(sqlTableNote)
            db?.execSQL("alter table note add column page text")
            db?.execSQL("alter table note add column edit text")
        }
        if (oldVersion == 3 && newVersion == 4){
            db?.execSQL("alter table note add column audio text")
        }
        if (oldVersion == 2 && newVersion == 4){
            db?.execSQL("alter table note add column edit text")
            db?.execSQL("alter table note add column audio text")
        }
        if (oldVersion == 1 && newVersion == 4){
            val sqlTableNote = """create table if not exists bitmap 
                (${BitmapPenName.ID} integer primary key,
                ${BitmapPenName.TIME} text,
                ${BitmapPenName.BITMAP} BLOB)
                """
            db?.execSQL(sqlTableNote)
            db?.execSQL("alter table note add column page text")
            db?.execSQL("alter table note add column edit text")
            db?.execSQL("alter table note add column audio text")
        }
        if (oldVersion == 4 && newVersion == 5){
            db?.execSQL("alter table note add column image text")
        }
        if (oldVersion == 3 && newVersion == 5){
            db?.execSQL("alter table note add column audio text")
            db?.execSQL("alter table note add column image text")
        }
        if (oldVersion == 2 && newVersion == 5){
            db?.execSQL("alter table note add column edit text")
            db?.execSQL("alter table note add column audio text")
            db?.execSQL("alter table note add column image text")
        }
        if (oldVersion == 1 && newVersion == 5){
            val sqlTableNote = """create table if not exists bitmap 
                (${BitmapPenName.ID} integer primary key,
                ${BitmapPenName.TIME} text,
                ${BitmapPenName.BITMAP} BLOB)
                """
            db?.execSQL(sqlTableNote)
            db?.execSQL("alter table note add column page text")
            db?.execSQL("alter table note add column edit text")
            db?.execSQL("alter table note add column audio text")
            db?.execSQL("alter table note add column image text")
        }
        if (oldVersion == 5 && newVersion == 6){
            // Going from 5 to 6 changes only the note table, which gets the blob column that
            // NoteName.BITMAP names.
            db?.execSQL("alter table note add column bitmap BLOB")
        }
        if (oldVersion == 4 && newVersion == 6){
            db?.execSQL("alter table note add column image text")
            db?.execSQL("alter table note add column bitmap BLOB")
        }
        if (oldVersion == 3 && newVersion == 6){
            db?.execSQL("alter table note add column audio text")
            db?.execSQL("alter table note add column image text")
            db?.execSQL("alter table note add column bitmap BLOB")
        }
        if (oldVersion == 2 && newVersion == 6){
            // Because of "if not exists", this create does nothing when the bitmap table is
            // already there.
            val sqlTableNote = """create table if not exists bitmap 
                (${BitmapPenName.ID} integer primary key,
                ${BitmapPenName.TIME} text,
                ${BitmapPenName.BITMAP} BLOB)
                """
            db?.execSQL(sqlTableNote)

            db?.execSQL("alter table note add column edit text")
            db?.execSQL("alter table note add column audio text")
            db?.execSQL("alter table note add column image text")
            db?.execSQL("alter table note add column bitmap BLOB")
        }
        if (oldVersion == 1 && newVersion == 6){
            val sqlTableNote = """create table if not exists bitmap 
                (${BitmapPenName.ID} integer primary key,
                ${BitmapPenName.TIME} text,
                ${BitmapPenName.BITMAP} BLOB)
                """
            db?.execSQL(sqlTableNote)
            db?.execSQL("alter table note add column page text")
            db?.execSQL("alter table note add column edit text")
            db?.execSQL("alter table note add column audio text")
            db?.execSQL("alter table note add column image text")
            db?.execSQL("alter table note add column bitmap BLOB")
        }
        // Reruns the create statements after any branch, which adds tables the old file lacked and
        // skips those it already has. It never adds columns to an existing table, so new columns
        // must come from the branches above.
        onCreate(db)
    }

    /**
     * These name holders are plain vals rather than consts. The SQL above interpolates them, so
     * changing a value here renames the column only in newly created tables.
     */
    object WritePenName {
        val ID = "id"
        val TIME = "time"
        val BITMAP = "bitmap"
    }

    object PointName {
        val ID = "id"
        val TIME = "time"
        val POINT = "point"
        val PAINT = "paint"
        val PHOTOPOINT = "photopoint"
    }

    /**
     * NoteName.BITMAP holds the same string as the bitmap table's name. SQLite keeps column and
     * table names apart, so the two do not clash.
     */
    object NoteName {
        val ID = "id"
        val TIME = "time"
        val TYPE = "type"
        val WRITE = "write"
        val SAVEPOINT = "savepoint"
        val BITMAP = "bitmap"
        val PAGE = "page"
        val EDIT = "edit"
        val AUDIO = "audio"
        val IMAGE = "image"
    }

    object BitmapPenName {
        val ID = "id"
        val TIME = "time"
        val BITMAP = "bitmap"
    }

    object NoteAllName {
        val ID = "id"
        val NAME = "name"
        val TIME = "time"
        val NOTELIST = "notelist"
    }

    /**
     * The CREATE statements write each table name out literally instead of using these constants,
     * so a constant and its SQL literal must be changed together.
     */
    companion object {
        /**
         * 数据库名称
         */
        private const val DB_NAME = "write.db"
        /**
         * 数据库版本
         * 1.初始化
         * 2.增加page字段
         * 3.增加edit字段
         * 4.增加audio字段
         * 5.增加image字段
         * 6.增加bitmap字段
         */
        private const val DB_VERSION = 6

        /**
         * 笔记本表
         */
        const val TABLE_NOTE_ALL = "note_all"

        /**
         * 位图表
         */
        const val TABLE_BITMAP = "bitmap"
        /**
         * 笔记list表
         */
        const val TABLE_NOTE = "note"
        /**
         * 点数表
         */
        const val TABLE_POINT = "Point"
        /**
         * 书写表
         */
        const val TABLE_WRITE = "write_pen"
    }

}
