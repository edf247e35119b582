/*
 * Keeps one shared SQLiteDatabase handle and uses it to store, read and delete rows of the
 * note_all table. Callers get the singleton from the companion and call init with a Context, which
 * opens write.db through WritingSqlDBHelper. After that they can insert, update, query or delete.
 * The methods that touch the database first check the handle and return false, 0, null or an empty
 * list when it is missing. Reads go through rawQuery, which turns each cursor row into a
 * SqlNoteAllBean with parseRow. When update fails, it closes the handle and reopens it from the
 * helper.
 */
package com.calnorio.pen.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.calnorio.pen.bean.note_bean.SqlNoteAllBean
import com.calnorio.pen.helper.WritingSqlDBHelper

/**
 * 数据库 dao 接口
 */
class SaveNoteAllDao private constructor() {
    /**
     * The JVM initializes this nested object on first access, so the DAO is constructed once, when
     * instance is first read.
     */
    private object SingletonHolder {
        val instance = SaveNoteAllDao()
    }

    /**
     * Null until init succeeds; every query and write uses this handle.
     */
    private var mDataBase: SQLiteDatabase? = null

    /**
     * Kept so update can reopen a writable database after the handle has been closed.
     */
    private var mWritingSqlDBHelper: WritingSqlDBHelper? = null

    /**
     * Opens the context's write.db unless that database is already open.
     */
    fun init(context: Context): SaveNoteAllDao {
        // Also reopens when the open handle belongs to a different file than this context's
        // write.db path.
        if (mDataBase?.isOpen != true || mDataBase!!.path != context.getDatabasePath("write.db").path) {
            mWritingSqlDBHelper = WritingSqlDBHelper(context)
            mDataBase = mWritingSqlDBHelper!!.writableDatabase
        }
        return instance
    }

    /****************************************************************************
     * 数据库（小笔记）插入
     */
    fun insert(sqlNoteAllBean: SqlNoteAllBean): Boolean {
        if (mDataBase == null) {
            return false
        }
        try {
            // endTransaction in finally commits only if setTransactionSuccessful was reached;
            // otherwise the insert is rolled back.
            mDataBase!!.beginTransaction()
            val values = ContentValues()
            values.put(WritingSqlDBHelper.NoteAllName.NAME, sqlNoteAllBean.name)
            values.put(WritingSqlDBHelper.NoteAllName.TIME, sqlNoteAllBean.time)
            values.put(WritingSqlDBHelper.NoteAllName.NOTELIST, sqlNoteAllBean.notesJson)
            // insertOrThrow throws instead of returning -1, so a rejected row lands in a catch
            // block and the method returns false.
            mDataBase!!.insertOrThrow("note_all", null, values)
            mDataBase!!.setTransactionSuccessful()
            return true
        } catch (e: SQLiteConstraintException) {
            e.printStackTrace()
            return false
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        } finally {
            // This runs even after return true, which is how the successful transaction gets
            // committed.
            mDataBase!!.endTransaction()
        }
    }

    /**
     * 更新笔记的时间和内容，失败时关闭数据库
     */
    fun update(sqlNoteAllBean: SqlNoteAllBean): Boolean {
        if (mDataBase != null) {
            var success = false
            try {
                mDataBase!!.beginTransaction()
                val v = ContentValues()
                v.put(WritingSqlDBHelper.NoteAllName.TIME, sqlNoteAllBean.time)
                v.put(WritingSqlDBHelper.NoteAllName.NOTELIST, sqlNoteAllBean.notesJson)
                // The affected-row count is ignored, so an id that matches no row still counts as
                // success.
                mDataBase!!.update(
                    "note_all",
                    v,
                    "id = ?",
                    arrayOf(sqlNoteAllBean.id.toString())
                )
                mDataBase!!.setTransactionSuccessful()
                success = true
            } catch (e: java.lang.Exception) {
                // The exception is only logged; success stays false, which leads to the
                // close-and-reopen path below.
                Log.d("zx", "", e)
            } finally {
                mDataBase!!.endTransaction()
            }
            if (success) {
                return true
            }
        }
        // Reached when there is no database or the update threw; either way the handle is closed
        // and a fresh one is opened from the helper, so later calls keep working.
        mDataBase?.close()
        // If the helper is null or opening throws, the handle becomes null, and later calls return
        // their empty results.
        mDataBase = runCatching { mWritingSqlDBHelper?.writableDatabase }.getOrNull()
        return false
    }

    /**
     * Runs a fresh query on every access and lists the highest ids first.
     */
    val noteAllData: MutableList<SqlNoteAllBean>
        get() = rawQuery("select * from note_all order by id desc ;", null)

    /**
     * 根据 id 读取一条数据，没有时返回 null
     */
    fun getNoteById(id: Int): SqlNoteAllBean? {
        // The id is bound as a selection argument; an empty result list turns into null.
        return rawQuery("select * from note_all where id = ?", arrayOf(id.toString())).firstOrNull()
    }

    fun delete(id: Int): Int {
        return if (mDataBase != null) {
            // Returns 1 whenever a handle exists, no matter how many rows the DELETE removed.
            mDataBase!!.execSQL("DELETE FROM note_all  WHERE " + WritingSqlDBHelper.NoteName.ID + " = " + id + ";")
            1
        } else 0
    }

    /**
     * Returns whatever rows were parsed before any exception, or an empty list when there is no
     * handle.
     */
    private fun rawQuery(rawDb: String?, selectionArgs: Array<String>?): MutableList<SqlNoteAllBean> {
        val result: MutableList<SqlNoteAllBean> = ArrayList()
        if (mDataBase == null) {
            return result
        }
        var cursor: Cursor? = null
        try {
            cursor = mDataBase!!.rawQuery(rawDb, selectionArgs)
            if (cursor.count > 0) {
                while (cursor.moveToNext()) {
                    val bean = parseRow(cursor)
                    result.add(bean)
                }
            }
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return result
    }

    /**
     * Starts from a placeholder bean and overwrites all four fields by column name, so the row
     * must contain every column.
     */
    fun parseRow(cursor: Cursor): SqlNoteAllBean {
        val note = SqlNoteAllBean(0, "", "", "")
        note.id = cursor.getInt(cursor.getColumnIndex(WritingSqlDBHelper.NoteAllName.ID))
        note.name = cursor.getString(cursor.getColumnIndex(WritingSqlDBHelper.NoteAllName.NAME))
        note.time = cursor.getString(cursor.getColumnIndex(WritingSqlDBHelper.NoteAllName.TIME))
        note.notesJson = cursor.getString(cursor.getColumnIndex(WritingSqlDBHelper.NoteAllName.NOTELIST))
        return note
    }

    /**
     * 根据 id 删除一条数据
     */
    fun deleteNoteData(id: Int): Int {
        return if (mDataBase != null) {
            // Like delete, this returns 1 whenever a handle exists, even if no row had this id.
            mDataBase!!.execSQL("DELETE FROM note_all WHERE " + WritingSqlDBHelper.NoteAllName.ID + " = " + id + ";")
            1
        } else 0
    }

    /**
     * 读取最新的一条数据，没有数据时返回 null
     */
    val lastNote: SqlNoteAllBean? get() {
        if (mDataBase == null) {
            return null
        }
        var cursor: Cursor? = null
        try {
            // limit 0,1 means offset 0 and count 1, so the loop returns the single newest row on
            // its first pass.
            cursor = mDataBase!!.rawQuery("select * from note_all order by id desc limit 0,1;", null)
            if (cursor.count > 0) {
                while (cursor.moveToNext()) {
                    return parseRow(cursor)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return null
    }

    fun deleteAll(): Int {
        return if (mDataBase != null) {
            // Clears the whole table; the result is 1 with a handle and 0 without one.
            mDataBase!!.execSQL("DELETE FROM note_all;")
            1
        } else 0
    }

    /**
     * The constructor is private, so this getter is the only way to reach the DAO.
     */
    companion object {
        val instance: SaveNoteAllDao
            get() = SingletonHolder.instance
    }
}
