/*
 * Stores page images as PNG blobs in the bitmap table, each tagged with a time string, through one
 * shared singleton. init must run first: it opens the database and keeps the context, and until
 * then every method falls back to an empty list, null, false or 0. insert compresses a bitmap
 * inside a transaction. The read methods run SQL through a cursor and turn each row into a
 * WriteBean with parseDBWriteBean. deleteAll with resetId empties the table and restarts ids, and
 * copyTable makes a snapshot that getAllData can read by name.
 */
package com.calnorio.pen.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import com.calnorio.pen.bean.WriteBean
import com.calnorio.pen.helper.WritingSqlDBHelper
import com.calnorio.pen.utils.BitmapUtil
import java.io.ByteArrayOutputStream

/**
 * Bitmap 表的读写
 */
class BitMapDao private constructor() {

    /**
     * Every caller gets this same object, so the database and context set by init are shared by
     * all of them.
     */
    companion object {
        val instance: BitMapDao = SingletonHolder.instance
    }

    /**
     * A Kotlin object is created on first access, so the DAO is built once, when instance is first
     * read.
     */
    private object SingletonHolder {
        val instance = BitMapDao()
    }

    private var mWritingSqlDBHelper: WritingSqlDBHelper? = null

    /**
     * Null until init; each method checks it before touching SQL.
     */
    private var mDataBase: SQLiteDatabase? = null

    /**
     * Replaced on each init call; only the resource insert uses it, to load the drawable.
     */
    private var mContext: Context? = null


    /**
     * Opens the context's write.db unless that database is already open; returns the same
     * singleton. Until then every query returns empty or null and writes return false or 0.
     */
    fun init(context: Context): BitMapDao {
        // Reopens when there is no database, it is closed, or it sits at another path than this
        // context's write.db; otherwise the open connection is reused.
        if (mDataBase?.isOpen != true || mDataBase!!.path != context.getDatabasePath("write.db").path) {
            mWritingSqlDBHelper = WritingSqlDBHelper(context)
            mDataBase = mWritingSqlDBHelper?.writableDatabase
        }
        mContext = context
        return instance
    }


    /**
     * 添加一条新的图片
     */

    fun insert(time: String, bitmap: Bitmap): Boolean {
        mDataBase?.let {
            try {
                // The row is committed only if setTransactionSuccessful is reached; finally ends
                // the transaction, and an exception rolls it back.
                it.beginTransaction()
                val values = ContentValues()
                values.put(WritingSqlDBHelper.BitmapPenName.TIME, time)
                val baos = ByteArrayOutputStream()
                // PNG is lossless, so the quality of 100 has no effect and the blob decodes back
                // to the same pixels.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
                values.put(WritingSqlDBHelper.BitmapPenName.BITMAP, baos.toByteArray())
                // insertOrThrow raises on a constraint failure instead of returning -1, so the
                // catch blocks turn it into false.
                it.insertOrThrow("bitmap", null, values)
                it.setTransactionSuccessful()
                return true
            } catch (e: SQLiteConstraintException) {
                e.printStackTrace()
                return false
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            } finally {
                it.endTransaction()
            }
        }
        return false
    }


    /**
     * 添加一张资源图片
     */
    fun insert(time: String, resId: Int): Boolean {
        // Returns false before init, because there is no context yet.
        val drawable = mContext?.getDrawable(resId) ?: return false
        return insert(time, BitmapUtil.drawableToBitmap(drawable))
    }

    /**
     * 清空后让下一条数据的 id 从 1 开始
     */
    fun resetId() {
        try {
            // SQLite keeps the AUTOINCREMENT counter in sqlite_sequence. Dropping this entry makes
            // the next id max(Id)+1, so it is 1 after deleteAll.
            mDataBase?.execSQL("DELETE FROM sqlite_sequence WHERE name = 'bitmap';")
        } catch (e: Exception) {
            // Without an autoincrement table the next id already follows the remaining rows.
        }
    }

    /**
     * 查询某页最新的图片，没有时返回空的 WriteBean
     */
    fun getLatestByTime(time: String): WriteBean {
        // When several rows share a time, the highest Id (the newest insert) wins. With no match,
        // a fresh WriteBean comes back instead of null.
        return rawQuery("select * from bitmap where time = ? order by Id desc limit 0,1;", arrayOf(time))
            .firstOrNull() ?: WriteBean()
    }

    /**
     * 查询所有图片
     */
    fun getAllData(tableName: String = "bitmap"): MutableList<WriteBean> {
        // The table name goes straight into the SQL so that a copy made by copyTable can be read.
        // Rows come back oldest first.
        val rawDb = "select * from $tableName order by Id asc ;"
        return rawQuery(rawDb,null)
    }


    /**
     * 查询
     */
    private fun rawQuery(rawDb: String, selectionArgs: Array<String>?): MutableList<WriteBean> {
        // Stays empty when init has not run or the query throws. Rows gathered before an exception
        // are kept.
        var list: MutableList<WriteBean> = ArrayList()
        if (mDataBase != null) {
            var cursor: Cursor? = null
            try {
                cursor = mDataBase!!.rawQuery(rawDb, selectionArgs)
                if (cursor.count > 0) {
                    while (cursor.moveToNext()) {
                         parseDBWriteBean(cursor)?.let {
                             list.add(it)
                        }
                    }
                }
                cursor.close()
            } catch (e: Exception) {
                e.printStackTrace()
                cursor?.close()
            } finally {
                cursor?.close()
            }
        }
        return list
    }


    /**
     * 查询最后一行
     */
    fun getLastData(): WriteBean? {
        var data: WriteBean? = null
        val rawDb = "select * from bitmap order by Id desc limit 0,1;"
        if (null == mDataBase) return null
        var cursor: Cursor? = null
        try {
            cursor = mDataBase!!.rawQuery(rawDb, null)
            if (cursor.count > 0) {
                if (cursor.moveToNext()) {
                    data = parseDBWriteBean(cursor)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return data
    }


    /**
     * 查询最后第二行
     */
    fun getSecondLastData(): WriteBean? {
        var data: WriteBean? = null
        // Offset 1, count 1 skips the newest row. With Ids 3, 7 and 9 this returns 7, and with
        // fewer than two rows it returns null.
        val rawDb = "select * from bitmap order by Id desc limit 1,1;"
        if (null == mDataBase) return null
        var cursor: Cursor? = null
        try {
            cursor = mDataBase!!.rawQuery(rawDb, null)
            if (cursor.count > 0) {
                if (cursor.moveToNext()) {
                    data = parseDBWriteBean(cursor)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return data
    }


    /**
     * 生成对象
     */
    private fun parseDBWriteBean(cursor: Cursor?): WriteBean? {
        // Placeholder whose id, time and drawable are all overwritten below.
        val bean = WriteBean(null, null, BitmapDrawable())
        return if (cursor != null) {
            // A missing column gives index -1, so the getter throws; the callers catch it and
            // return an empty or partial result.
            bean.id = cursor.getInt(cursor.getColumnIndex(WritingSqlDBHelper.BitmapPenName.ID))
            bean.time =
                cursor.getString(cursor.getColumnIndex(WritingSqlDBHelper.BitmapPenName.TIME)!!)
            // Decodes the blob written by insert, reading it once for its bytes and again for
            // their length.
            val bitmap = BitmapFactory.decodeByteArray(
                cursor.getBlob(cursor.getColumnIndex(WritingSqlDBHelper.BitmapPenName.BITMAP)!!),
                0,
                cursor.getBlob(cursor.getColumnIndex(WritingSqlDBHelper.BitmapPenName.BITMAP)!!).size
            )
            bean.bitmapDrawable = BitmapDrawable(bitmap)
            bean
        } else {
            null
        }

    }


    /**
     * 删除所有图片
     */
    fun deleteAll(): Int {
        // Returns 1 as a success flag, not the number of rows deleted. Ids keep counting up unless
        // resetId runs afterwards.
        return mDataBase?.let {
            val deleteSql = "DELETE FROM bitmap;"
            it.execSQL(deleteSql)
            1
        } ?: 0
    }


    /**
     *复制表能力
     */
    fun copyTable(newTableName: String) {
       // CREATE TABLE AS copies only the columns and the current rows, not keys or AUTOINCREMENT.
       // If the name already exists, execSQL throws and nothing here catches it.
       mDataBase?.execSQL(
           "create table $newTableName as select * from bitmap;")
    }
}
