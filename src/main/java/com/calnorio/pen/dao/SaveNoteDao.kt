/*
 * Stores handwritten notes in a SQLite "note" table through one shared instance. init opens the
 * writable database from WritingSqlDBHelper and has to run before any other call; until it does,
 * mDataBase is null and each method returns false, 0, null or an empty list. insert writes the
 * stroke point list as a Java-serialized blob and the bitmap as a PNG blob inside a transaction.
 * rawQuery and getLastNote read rows back and reverse both encodings to rebuild each bean. The
 * delete and copy methods run plain SQL on the same connection.
 */
package com.calnorio.pen.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.Log

import com.calnorio.pen.bean.SqlDetailPointBean
import com.calnorio.pen.bean.note_bean.SaveNoteBean
import com.calnorio.pen.helper.WritingSqlDBHelper

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * The constructor is private, so the only instance is the one SingletonHolder creates the first
 * time the companion's instance is read.
 */
class SaveNoteDao private constructor() {
    private object SingletonHolder {
        val instance: SaveNoteDao = SaveNoteDao()
    }

    companion object {
        val instance = SingletonHolder.instance
    }

    /**
     * The helper and the connection are set only by init and are shared by every later call; both
     * stay null until init runs.
     */
    private var mWritingSqlDBHelper: WritingSqlDBHelper? = null
    private var mDataBase: SQLiteDatabase? = null

    /**
     * 初始化数据库
     */
    fun init(context: Context): SaveNoteDao {
        // Reuses the open connection while it is this context's write.db.
        if (mDataBase?.isOpen != true || mDataBase!!.path != context.getDatabasePath("write.db").path) {
            // This runs when there is no connection, the connection is closed, or it points at
            // another path; a new helper is built and its writable database replaces the stored
            // reference.
            mWritingSqlDBHelper = WritingSqlDBHelper(context)
            mDataBase = mWritingSqlDBHelper?.writableDatabase
        }
        // Returns the singleton so calls can chain, e.g.
        // SaveNoteDao.instance.init(context).getAllData().
        return instance
    }

    fun insert(saveNoteBean: SaveNoteBean): Boolean {
        mDataBase?.let {
            try {
                // The insert is all-or-nothing: endTransaction in finally commits only if
                // setTransactionSuccessful was reached, and rolls back otherwise.
                it.beginTransaction()
                val args = ContentValues()
                //把bean对象list转化为二进制数组
                val arrayOutputStream = ByteArrayOutputStream()
                val objectOutputStream = ObjectOutputStream(arrayOutputStream)
                // The whole list is written as one serialized object, so only ObjectInputStream
                // can read the blob back, as parseRow does.
                objectOutputStream.writeObject(saveNoteBean.pointBean)
                objectOutputStream.flush()
                val arrays = arrayOutputStream.toByteArray()
                args.put(WritingSqlDBHelper.NoteName.TIME, saveNoteBean.time)
                args.put(WritingSqlDBHelper.NoteName.TYPE, saveNoteBean.type)
                args.put(WritingSqlDBHelper.NoteName.WRITE, saveNoteBean.writeTable)
                args.put(WritingSqlDBHelper.NoteName.SAVEPOINT, arrays)
                // 把bitmap转换成byte数组
                val byteArrayOutputStream = ByteArrayOutputStream()
                // PNG is lossless, so the quality value 100 has no effect; a null bitmap makes !!
                // throw, the catch returns false and the rollback stores nothing.
                saveNoteBean.bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream) // 转化为png格式
                val data = byteArrayOutputStream.toByteArray()
                // The write side names this column through BitmapPenName and the read side through
                // NoteName.BITMAP, so both constants must hold the same column name.
                args.put(WritingSqlDBHelper.BitmapPenName.BITMAP, data)
                args.put(WritingSqlDBHelper.NoteName.PAGE, saveNoteBean.page)
                args.put(WritingSqlDBHelper.NoteName.EDIT, saveNoteBean.edit)
                args.put(WritingSqlDBHelper.NoteName.AUDIO, saveNoteBean.audio)
                args.put(WritingSqlDBHelper.NoteName.IMAGE, saveNoteBean.image)
                // insertOrThrow raises an exception on failure instead of returning -1, which is
                // what routes failures into the catch blocks below.
                it.insertOrThrow("note", null, args)
                it.setTransactionSuccessful()
                objectOutputStream.close()
                arrayOutputStream.close()
            } catch (e: SQLiteConstraintException) {
                e.printStackTrace()
                return false
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            } finally {
                it.endTransaction()
            }
            // Reached only when no exception was thrown; the early returns in the catch blocks
            // still run finally first.
            return true
        }
        return false
    }

    /**
     * 获取所有笔记
     */
    fun getAllNotesNewestFirst(): List<SaveNoteBean> {
        // Descending id puts the most recently inserted rows first.
        return rawQuery("select * from note order by id desc ;", null)
    }

    /**
     * 获取所有笔记
     */
    fun getAllData(tableName: String = "note"): List<SaveNoteBean> {
        // The table name is concatenated rather than bound, because SQLite cannot bind
        // identifiers; this lets a copy made by copyTable be read the same way.
        return rawQuery("select * from ${tableName} order by id asc ;", null)
    }


    /**
     * Any exception is printed and swallowed, so the caller gets the rows parsed before the
     * failure; with no connection it gets an empty list.
     */
    private fun rawQuery(rawDb: String, selectionArgs: Array<String>?): List<SaveNoteBean> {
        var cursor: Cursor? = null
        val rows = mutableListOf<SaveNoteBean>()
        try {
            mDataBase?.let {
                cursor = it.rawQuery(rawDb, selectionArgs)
                Log.e("zx", "rawQuery: " + rawDb)
                if (cursor?.let { it.count } ?: 0 > 0) {
                    while (cursor?.moveToNext() == true) {
                        // parseRow is declared non-null, so every row it returns is added.
                        val note = parseRow(cursor!!)
                        note?.let { rows.add(it) }
                    }
                }
                cursor?.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return rows
    }

    /**
     * Reads the current row without moving the cursor, finding each column by name. If the point
     * blob fails to deserialize, the error is printed and the row is still returned, with
     * pointBean left as the constructor set it.
     */
    fun parseRow(cursor: Cursor): SaveNoteBean {
        Log.e("zx", "parseRow: " + cursor)

        var saveNoteBean = SaveNoteBean(0, "", "", "", null, null, "", "", "", "")
        saveNoteBean.id = (cursor.getInt(cursor.getColumnIndex(WritingSqlDBHelper.NoteName.ID)))
        saveNoteBean.time = (cursor.getString(cursor.getColumnIndex(WritingSqlDBHelper.NoteName.TIME)))
        saveNoteBean.type = (cursor.getString(cursor.getColumnIndex(WritingSqlDBHelper.NoteName.TYPE)))
        saveNoteBean.writeTable = (cursor.getString(cursor.getColumnIndex(WritingSqlDBHelper.NoteName.WRITE)))
        saveNoteBean.type = (cursor.getString(cursor.getColumnIndex(WritingSqlDBHelper.NoteName.TYPE)))
        saveNoteBean.page = (cursor.getString(cursor.getColumnIndex(WritingSqlDBHelper.NoteName.PAGE)))
        saveNoteBean.edit = (cursor.getString(cursor.getColumnIndex(WritingSqlDBHelper.NoteName.EDIT)))
        saveNoteBean.audio = (cursor.getString(cursor.getColumnIndex(WritingSqlDBHelper.NoteName.AUDIO)))
        saveNoteBean.image = (cursor.getString(cursor.getColumnIndex(WritingSqlDBHelper.NoteName.IMAGE)))
        val bytes = cursor.getBlob(cursor.getColumnIndex(WritingSqlDBHelper.NoteName.BITMAP))
        // decodeByteArray returns null when the bytes are not a decodable image, which leaves the
        // bean's bitmap null.
        saveNoteBean.bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        val pointBlob = cursor.getBlob(cursor.getColumnIndex(WritingSqlDBHelper.NoteName.SAVEPOINT))
        val byteArrayInputStream = ByteArrayInputStream(pointBlob)
        try {
            val objectinputStream = ObjectInputStream(byteArrayInputStream)
            val any = objectinputStream.readObject()
            // The cast is unchecked: only the outer type is checked here, so a list holding other
            // element types passes this line and fails later when an element is used.
            saveNoteBean.pointBean = any as List<SqlDetailPointBean>
            byteArrayInputStream.close()
            objectinputStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return saveNoteBean
    }


    /**
     * 删除最后一条笔记
     */
    fun deleteLastNote(): Int {
        // The row to delete is looked up first. On an empty table lastPoint is null and the SQL
        // becomes "ID = null", which matches no row.
        val lastPoint = getLastNote()
        mDataBase?.let {
            it.execSQL(
                    "DELETE FROM note WHERE " +
                            "ID = ${lastPoint?.id};")
            // 1 means the statement ran, not that a row was removed, because execSQL reports no
            // row count.
            return 1
        }
        return 0
    }

    /**
     * 获取上一次存储笔记
     */
    fun getLastNote(): SaveNoteBean? {
        mDataBase?.let {
            var cursor: Cursor? = null
            var lastPoint: SaveNoteBean? = null
            try {
                cursor = it.rawQuery("select * from " +
                        "note order by Id desc limit 0,1;", null)
                cursor?.let {
                    if (it.count > 0 && it.moveToNext()) {
                        lastPoint = parseLastRow(it)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                cursor?.close()
            }
            return lastPoint
        }
        return null
    }

    /**
     * Decodes a row the same way parseRow does, without logging; it never actually returns null.
     */
    private fun parseLastRow(cursor: Cursor): SaveNoteBean? {
        var saveNoteBean = SaveNoteBean(0, "", "", "", null, null, "", "", "", "")
        saveNoteBean.id = cursor.getInt(cursor.getColumnIndex(WritingSqlDBHelper.NoteName.ID))
        saveNoteBean.time = cursor.getString(cursor.getColumnIndex(WritingSqlDBHelper.NoteName.TIME))
        saveNoteBean.type = cursor.getString(cursor.getColumnIndex(WritingSqlDBHelper.NoteName.TYPE))
        saveNoteBean.writeTable = cursor.getString(cursor.getColumnIndex(WritingSqlDBHelper.NoteName.WRITE))
        saveNoteBean.page = cursor.getString(cursor.getColumnIndex(WritingSqlDBHelper.NoteName.PAGE))
        saveNoteBean.edit = cursor.getString(cursor.getColumnIndex(WritingSqlDBHelper.NoteName.EDIT))
        saveNoteBean.audio = cursor.getString(cursor.getColumnIndex(WritingSqlDBHelper.NoteName.AUDIO))
        saveNoteBean.image = cursor.getString(cursor.getColumnIndex(WritingSqlDBHelper.NoteName.IMAGE))
        val bytes = cursor.getBlob(cursor.getColumnIndex(WritingSqlDBHelper.NoteName.BITMAP))
        saveNoteBean.bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        val pointBlob = cursor.getBlob(cursor.getColumnIndex(WritingSqlDBHelper.NoteName.SAVEPOINT))
        val byteArrayInputStream = ByteArrayInputStream(pointBlob)
        try {
            val objectinputStream = ObjectInputStream(byteArrayInputStream)
            val any = objectinputStream.readObject()
            saveNoteBean.pointBean = any as List<SqlDetailPointBean>
            byteArrayInputStream.close()
            objectinputStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return saveNoteBean
    }

    /**
     * 删除所有临时记录
     */
    fun deleteAll(): Int {
        mDataBase?.let {
            // Removes every row but keeps the table and its schema.
            it.execSQL("DELETE FROM note;")
            return 1
        }
        return 0
    }

    /**
     * 删除指定笔记
     */
    fun delete(id: Int): Int {
        mDataBase?.let {
            it.execSQL("DELETE FROM note " +
                    " WHERE ${WritingSqlDBHelper.NoteName.ID} = ${id};")
            return 1
        }
        return 0
    }

    /**
     * 判断某张表是否存在
     * @param tableName 表名
     */
    fun isTableExist(db: SQLiteDatabase, tableName: String): Boolean {
        if (TextUtils.isEmpty(tableName.trim())) {
            return false
        }
        var cursor: Cursor? = null
        try {
            // SQLite matches table names case-insensitively, so Sqlite_master resolves to
            // sqlite_master; the count is 1 when the table exists and 0 otherwise.
            val sql = ("select count(*) as c from " + "Sqlite_master  where type ='table' and name =?")
            cursor = db.rawQuery(sql, arrayOf(tableName.trim()))
            cursor?.let {
                if (it.moveToNext()) {
                    val count = it.getInt(0)
                    if (count > 0) {
                        return true
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return false
    }

    /**
     * CREATE TABLE AS SELECT copies the columns and rows of note but not its constraints. Without
     * IF NOT EXISTS, an existing name makes execSQL throw to the caller, which isTableExist can
     * check for first.
     */
    fun copyTable(newTableName: String): Int {
        mDataBase?.let {
            it.execSQL(
                    "create table " + newTableName + " as select * from note;")
            return 1
        }
        return 0
    }
}
