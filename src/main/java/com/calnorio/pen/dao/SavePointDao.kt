/*
 * Stores and reads back rows of the Point table in the app's write.db, each row a time string plus
 * JSON strings for points, paint and photo points. A caller runs init with a Context first; until
 * then mDataBase is null and the database methods return false, an empty list, null or 0 without
 * touching SQLite. insert adds one row inside its own transaction, while the reads run raw queries
 * ordered by Id descending and turn each cursor row into a SqlDetailPointBean through parseRow.
 * One shared instance holds the open database for all callers.
 */
package com.calnorio.pen.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabase

import com.calnorio.pen.bean.SqlDetailPointBean
import com.calnorio.pen.helper.WritingSqlDBHelper

class SavePointDao {
    companion object {
        /**
         * Callers all share this one object, so the database that init opens on it serves every
         * later call.
         */
        val instance = SingletonHolder.instance
    }

    private object SingletonHolder {
        val instance = SavePointDao()
    }

    private var mWritingSqlDBHelper: WritingSqlDBHelper? = null
    /**
     * Set only by init and never cleared here; each database method checks it for null first.
     */
    private var mDataBase: SQLiteDatabase? = null

    /**
     * Opens the context's write.db unless that database is already open.
     */
    fun init(context: Context): SavePointDao {
        // Reopens when no database is open or when the open file's path differs from this
        // context's write.db; otherwise the existing handle is reused.
        if (mDataBase?.isOpen != true || mDataBase!!.path != context.getDatabasePath("write.db").path) {
            mWritingSqlDBHelper = WritingSqlDBHelper(context)
            mDataBase = mWritingSqlDBHelper!!.writableDatabase
        }
        // Returns the shared instance rather than this, so calls chain onto the singleton.
        return instance
    }

    /**
     * Returns true only when the row was inserted and the transaction was marked successful; any
     * exception, constraint failures included, prints its trace and gives false.
     */
    fun insert(sqlDetailPointBean: SqlDetailPointBean): Boolean {
        if (mDataBase == null) return false
        try {
            mDataBase?.beginTransaction()
            val values = ContentValues()
            values.put(WritingSqlDBHelper.PointName.TIME, sqlDetailPointBean.time)
            values.put(WritingSqlDBHelper.PointName.POINT, sqlDetailPointBean.pointJson)
            values.put(WritingSqlDBHelper.PointName.PAINT, sqlDetailPointBean.paintJson)
            values.put(WritingSqlDBHelper.PointName.PHOTOPOINT, sqlDetailPointBean.photoPointJson)
            // insertOrThrow raises instead of returning -1, which sends a failure to the catch
            // blocks so setTransactionSuccessful is skipped and the row is rolled back.
            mDataBase?.insertOrThrow("Point", null, values)
            mDataBase?.setTransactionSuccessful()
        } catch (e: SQLiteConstraintException) {
            e.printStackTrace()
            return false
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        } finally {
            // Runs on every path, the catch blocks' returns included, so the transaction begun
            // above is always closed.
            mDataBase?.endTransaction()
        }
        return true
    }

    fun getAllPointData(): List<SqlDetailPointBean> {
        // Newest first: the row inserted last comes back at index 0.
        val rawDB = "select * from Point order by Id desc ;"
        return rawQuery(rawDB, null)
    }

    /**
     * A failure partway is logged and the rows read so far are returned; the cursor is closed in
     * every case.
     */
    private fun rawQuery(rawDB: String, array: Array<String?>?): List<SqlDetailPointBean> {
        val dataList = mutableListOf<SqlDetailPointBean>()
        if (mDataBase == null) return dataList
        var cursor: Cursor? = null
        try {
            cursor = mDataBase!!.rawQuery(rawDB, array)
            if (cursor.count > 0) {
                while (cursor.moveToNext()) {
                    parseRow(cursor)?.let { dataList.add(it) }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return dataList
    }

    /**
     * Columns are looked up by name, so their order in the table does not matter; id, time and the
     * three JSON strings overwrite the blank bean's values.
     */
    fun parseRow(cursor: Cursor): SqlDetailPointBean? {
        val sqlDetailPointBean = SqlDetailPointBean(0, "", "", "", "")
        sqlDetailPointBean.id = cursor.getInt(cursor.getColumnIndex(WritingSqlDBHelper.PointName.ID))
        sqlDetailPointBean.time = cursor.getString(cursor.getColumnIndex(WritingSqlDBHelper.PointName.TIME))
        sqlDetailPointBean.pointJson = cursor.getString(cursor.getColumnIndex(WritingSqlDBHelper.PointName.POINT))
        sqlDetailPointBean.paintJson = cursor.getString(cursor.getColumnIndex(WritingSqlDBHelper.PointName.PAINT))
        sqlDetailPointBean.photoPointJson = cursor.getString(cursor.getColumnIndex(WritingSqlDBHelper.PointName.PHOTOPOINT))
        return sqlDetailPointBean
    }

    /**
     * Looks up the newest row and deletes it by its id; returns 1 whenever the database is open,
     * whatever the delete removed.
     */
    val deleteLastPointData: Int get() {
        val lastPointData = getLastPointData()
        if (mDataBase != null) {
            mDataBase!!.execSQL("DELETE FROM Point WHERE ID = ${lastPointData?.id};")
            return 1
        }
        return 0
    }

    fun getLastPointData(): SqlDetailPointBean? {
        if (mDataBase == null) return null
        var data: SqlDetailPointBean? = null
        var cursor: Cursor? = null
        try {
            // limit 0,1 skips no rows and takes one, which is the row with the highest Id.
            cursor = mDataBase!!.rawQuery("select * from Point order by Id desc limit 0,1;", null)
            if (cursor.count > 0) {
                // The break stops after the first row, so only that row is parsed.
                while (cursor.moveToNext()) {
                    data = parseRow(cursor)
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
     * Empties the table but keeps it; returns 1 when open, 0 before init.
     */
    fun deleteAll(): Int {
        if (mDataBase != null) {
            mDataBase!!.execSQL("DELETE FROM Point;")
            return 1
        }
        return 0
    }

}
