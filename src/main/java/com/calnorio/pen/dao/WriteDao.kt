/*
 * Keeps handwriting snapshots in the write_pen table of write.db, each row a time string and a
 * PNG-encoded bitmap blob, rebuilt as BitmapDrawables when read. init opens the database for the
 * shared instance; before it runs, mDataBase is null and the methods return false, an empty list,
 * null or 0, or do nothing. insert compresses and stores one bitmap in a transaction, and the
 * getters read all rows oldest first or just the newest or second newest. copyTable saves
 * write_pen under another table name, and loadFromTable later copies such a saved table's rows
 * back into write_pen.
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

import java.io.ByteArrayOutputStream

class WriteDao {
    companion object {
        /**
         * All callers share this instance and the database its init opens.
         */
        val instance = SingletonHolder.instance
    }

    private object SingletonHolder {
        val instance = WriteDao()
    }

    private var mWritingSqlDBHelper: WritingSqlDBHelper? = null
    private var mDataBase: SQLiteDatabase? = null

    fun init(context: Context): WriteDao {
        // A new helper and writable database are made only when none is open or the open one's
        // path is not this context's write.db.
        if (mDataBase?.isOpen != true || mDataBase!!.path != context.getDatabasePath("write.db").path) {
            mWritingSqlDBHelper = WritingSqlDBHelper(context)
            mDataBase = mWritingSqlDBHelper!!.writableDatabase
        }
        return instance
    }

    /**
     * Returns true only if the row was committed; any exception prints its trace, rolls the
     * transaction back and gives false.
     */
    fun insert(time: String, bitmap: Bitmap): Boolean {
        if (mDataBase == null) return false
        try {
            mDataBase?.beginTransaction()
            val values = ContentValues()
            values.put(WritingSqlDBHelper.WritePenName.TIME, time)
            val bos = ByteArrayOutputStream()
            // PNG is lossless, so the quality argument is ignored and the full image goes into the
            // blob column.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos)
            values.put(WritingSqlDBHelper.WritePenName.BITMAP, bos.toByteArray())
            mDataBase?.insertOrThrow("write_pen", null, values)
            mDataBase?.setTransactionSuccessful()
        } catch (e: SQLiteConstraintException) {
            e.printStackTrace()
            return false
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        } finally {
            // Always ends the transaction, rolling back when setTransactionSuccessful was not
            // reached.
            mDataBase?.endTransaction()
        }
        return true
    }

    /**
     * 查询所有数据
     */
    fun getAllData(tableName: String = "write_pen"): List<WriteBean> {
        // Oldest first by ascending id; tableName must name an existing table with time and bitmap
        // columns, or rawQuery catches the error and returns an empty list.
        val rawDB = "select * from $tableName order by id asc ;"
        return rawQuery(rawDB, null)
    }

    /**
     * A failure partway is logged and the rows read so far are returned; the cursor is closed in
     * every case.
     */
    private fun rawQuery(rawDB: String, array: Array<String?>?): List<WriteBean> {
        val dataList = mutableListOf<WriteBean>()
        if (mDataBase == null) return dataList
        var cursor: Cursor? = null
        try {
            cursor = mDataBase!!.rawQuery(rawDB, array)
            if (cursor.count > 0) {
                while (cursor.moveToNext()) {
                    parseDBWriteBean(cursor)?.let { dataList.add(it) }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return dataList
    }

    fun getLastData(): WriteBean? {
        if (mDataBase == null) return null
        var data: WriteBean? = null
        var cursor: Cursor? = null
        try {
            // limit 0,1 takes the single row with the highest Id, or nothing when the table is
            // empty.
            cursor = mDataBase!!.rawQuery("select * from write_pen order by Id desc limit 0,1;", null)
            if (cursor.count > 0) {
                while (cursor.moveToNext()) {
                    data = parseDBWriteBean(cursor)
                    break
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return data
    }

    fun getSecondLastData(): WriteBean? {
        if (mDataBase == null) return null
        var data: WriteBean? = null
        var cursor: Cursor? = null
        try {
            // limit 1,1 skips the newest row and takes the next, so the result is null when fewer
            // than two rows exist.
            cursor = mDataBase!!.rawQuery("select * from write_pen order by Id desc limit 1,1;", null)
            if (cursor.count > 0) {
                while (cursor.moveToNext()) {
                    data = parseDBWriteBean(cursor)
                    break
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
     * Returns null only for a null cursor; id is not read, so the bean carries only time and the
     * drawable.
     */
    private fun parseDBWriteBean(cursor: Cursor?): WriteBean? {
        val writeBean = WriteBean(null, null, BitmapDrawable())
        cursor ?: return null
        writeBean.time = cursor.getString(cursor.getColumnIndex(WritingSqlDBHelper.WritePenName.TIME))
        // The blob is read twice, once for its bytes and once for their length, and decoded whole
        // back into a Bitmap.
        val bitmap = BitmapFactory.decodeByteArray(cursor.getBlob(cursor.getColumnIndex(WritingSqlDBHelper.WritePenName.BITMAP)), 0, cursor.getBlob(cursor.getColumnIndex(WritingSqlDBHelper.WritePenName.BITMAP)).size)
        writeBean.bitmapDrawable = BitmapDrawable(bitmap)
        return writeBean
    }

    /**
     * Empties write_pen but keeps the table; returns 1 when open, 0 before init.
     */
    fun deleteAll(): Int {
        if (mDataBase != null) {
            mDataBase!!.execSQL("DELETE FROM write_pen;")
            return 1
        }
        return 0
    }


    fun copyTable(newTableName: String){
        // CREATE TABLE AS copies the columns and current rows but no primary key or constraints.
        // An older copy under the same name is replaced. Does nothing before init.
        mDataBase?.execSQL("drop table if exists $newTableName;")
        mDataBase?.execSQL("create table $newTableName as select * from write_pen;")
    }

    /**
     * 把已保存的表载入书写表：tableName 存在时 write_pen 换成它的数据（按 id 顺序），原表保留；不存在时不变
     */
    fun loadFromTable(tableName: String) {
        // Does nothing before init.
        val db = mDataBase ?: return
        // The table name is bound as a parameter, and a missing table leaves write_pen untouched
        // instead of failing on the insert below.
        val cursor = db.rawQuery("select count(*) from sqlite_master where type = 'table' and name = ?", arrayOf(tableName))
        // count(*) always yields one row, so the count decides; use closes the cursor either way.
        val exists = cursor.use { it.moveToFirst() && it.getInt(0) > 0 }
        if (!exists) return
        // If the insert fails, the rollback undoes the delete too, so write_pen keeps its old
        // rows.
        db.beginTransaction()
        try {
            db.execSQL("DELETE FROM write_pen;")
            // id is left out of the column list, so saved ids are not carried over; rows go in
            // oldest first, e.g. saved ids 4, 7, 9 are inserted in that order.
            db.execSQL("insert into write_pen (time, bitmap) select time, bitmap from $tableName order by id asc;")
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * 删除没有图片的行，字形行都保留；返回删除的行数
     */
    fun deleteRowsWithoutBitmap(): Int {
        // delete returns the number of rows removed; 0 also comes back when the database was never
        // opened.
        return mDataBase?.delete("write_pen", "bitmap is null", null) ?: 0
    }

}
