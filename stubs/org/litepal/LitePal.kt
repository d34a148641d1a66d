// Stand-in for LitePal, written from the callers in this project: a small reflection ORM over
// android.database.sqlite. One table per LitePalSupport subclass (named after the class), one
// column per declared field of a simple type, plus an auto "id" column.
package org.litepal

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteDatabase
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.concurrent.ConcurrentHashMap
import org.litepal.crud.LitePalSupport
import org.litepal.crud.async.UpdateOrDeleteExecutor

object LitePal {
    private var context: Context? = null
    @Volatile private var database: SQLiteDatabase? = null
    private val tables = ConcurrentHashMap<Class<*>, Table>()
    private val db: SQLiteDatabase
        get() = database ?: synchronized(tables) {
            // The database name is fixed here; the library takes it from litepal.xml.
            database ?: checkNotNull(context) { "LitePal.initialize(context) was not called" }
                .openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null).also { database = it }
        }

    /** Remembers the context; "litepal.db" is opened on first use. */
    fun initialize(context: Context) = synchronized(tables) {
        this.context = context.applicationContext ?: context
        database?.close()
        database = null
        tables.clear()
    }

    fun <T> findAll(modelClass: Class<T>): MutableList<T> = query(modelClass, null, emptyList(), null)

    fun <T> findFirst(modelClass: Class<T>): T? = query(modelClass, null, emptyList(), 1).firstOrNull()

    /** conditions[0] is an SQL condition with `?` placeholders, the rest are its arguments. */
    fun where(vararg conditions: String?): FluentQuery = FluentQuery(conditions.toList())

    /** Deletes matching rows (all rows without conditions); classes that are not LitePalSupport give 0. */
    fun deleteAll(modelClass: Class<*>, vararg conditions: String?): Int {
        if (!LitePalSupport::class.java.isAssignableFrom(modelClass)) return 0
        val t = table(modelClass)
        val where = conditions.firstOrNull()?.let { " WHERE $it" } ?: ""
        return execute("DELETE FROM \"${t.name}\"$where", conditions.drop(1))
    }

    fun deleteAllAsync(modelClass: Class<*>, vararg conditions: String?): UpdateOrDeleteExecutor =
        UpdateOrDeleteExecutor { deleteAll(modelClass, *conditions) }

    /** Saves every model in one transaction; false if any save failed (nothing is kept then). */
    fun <T : LitePalSupport> saveAll(collection: Collection<T>): Boolean {
        db.beginTransaction()
        try {
            if (!collection.all { it.save() }) return false
            db.setTransactionSuccessful()
            return true
        } finally {
            db.endTransaction()
        }
    }

    class FluentQuery internal constructor(private val conditions: List<String?>) {
        fun <T> find(modelClass: Class<T>): MutableList<T> =
            query(modelClass, conditions.firstOrNull(), conditions.drop(1), null)

        fun <T> findFirst(modelClass: Class<T>): T? =
            query(modelClass, conditions.firstOrNull(), conditions.drop(1), 1).firstOrNull()
    }

    // ---- used by LitePalSupport ----

    internal fun save(model: LitePalSupport): Boolean {
        val t = table(model.javaClass)
        val values = ContentValues()
        for (f in t.columns) {
            val col = "\"${f.name}\""
            when (val v = f.get(model)) {
                null -> values.putNull(col)
                is String -> values.put(col, v)
                is Int -> values.put(col, v)
                is Long -> values.put(col, v)
                is Double -> values.put(col, v)
                is Float -> values.put(col, v)
                is Boolean -> values.put(col, if (v) 1 else 0)
            }
        }
        if (model.baseObjId > 0 &&
            db.update("\"${t.name}\"", values, "id = ?", arrayOf(model.baseObjId.toString())) > 0
        ) return true
        val id = db.insert("\"${t.name}\"", "id", values)
        if (id == -1L) return false
        t.setId(model, id)
        return true
    }

    internal fun delete(model: LitePalSupport): Int {
        if (model.baseObjId <= 0) return 0
        val rows = execute("DELETE FROM \"${table(model.javaClass).name}\" WHERE id = ?",
            listOf(model.baseObjId.toString()))
        table(model.javaClass).setId(model, 0)
        return rows
    }

    // ---- internals ----

    private class Table(val name: String, val columns: List<Field>, val idField: Field?) {
        fun setId(model: Any, id: Long) {
            (model as? LitePalSupport)?.baseObjId = id
            idField?.let { if (it.type == Int::class.java || it.type == Int::class.javaObjectType) it.set(model, id.toInt()) else it.set(model, id) }
        }
    }

    private fun sqlType(t: Class<*>): String? = when (t) {
        String::class.java -> "TEXT"
        Int::class.java, Int::class.javaObjectType, Long::class.java, Long::class.javaObjectType,
        Boolean::class.java, Boolean::class.javaObjectType -> "INTEGER"
        Double::class.java, Double::class.javaObjectType, Float::class.java, Float::class.javaObjectType -> "REAL"
        else -> null
    }

    /** Field layout of a model class; the table is created (and missing columns added) on first use. */
    private fun table(cls: Class<*>): Table = tables[cls] ?: createTable(cls)

    private fun createTable(cls: Class<*>): Table {
        val fields = generateSequence(cls) { it.superclass }
            .takeWhile { it != LitePalSupport::class.java && it != Any::class.java }
            .flatMap { it.declaredFields.asSequence() }
            .filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && !it.isSynthetic }
            .filter { sqlType(it.type) != null }
            .onEach { it.isAccessible = true }
            .toList()
        val idField = fields.firstOrNull { it.name == "id" && it.type in listOf(Int::class.java, Int::class.javaObjectType, Long::class.java, Long::class.javaObjectType) }
        val columns = fields.filter { !it.name.equals("id", true) }.distinctBy { it.name.lowercase() }
        val name = cls.simpleName
        // A transaction (not a JVM lock) keeps concurrent first uses from adding a column twice.
        db.beginTransaction()
        try {
            // Tables are made from the class on first use and gain missing columns automatically;
            // the library builds them from the mapping list in litepal.xml and changes their
            // schema only when the version given there rises.
            db.execSQL("CREATE TABLE IF NOT EXISTS \"$name\" (id INTEGER PRIMARY KEY AUTOINCREMENT" +
                columns.joinToString("") { ", \"${it.name}\" ${sqlType(it.type)}" } + ")")
            val existing = db.rawQuery("PRAGMA table_info(\"$name\")", null).use { c ->
                generateSequence { if (c.moveToNext()) c.getString(1).lowercase() else null }.toSet()
            }
            columns.filter { it.name.lowercase() !in existing }
                .forEach { db.execSQL("ALTER TABLE \"$name\" ADD COLUMN \"${it.name}\" ${sqlType(it.type)}") }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        return Table(name, columns, idField).also { tables[cls] = it }
    }

    private fun execute(sql: String, args: List<String?>): Int = db.compileStatement(sql).use { st ->
        args.forEachIndexed { i, a -> if (a == null) st.bindNull(i + 1) else st.bindString(i + 1, a) }
        st.executeUpdateDelete()
    }

    private fun <T> query(cls: Class<T>, where: String?, args: List<String?>, limit: Int?): MutableList<T> {
        val t = table(cls)
        val sql = "SELECT * FROM \"${t.name}\"" + (where?.let { " WHERE $it" } ?: "") +
            " ORDER BY id" + (limit?.let { " LIMIT $it" } ?: "")
        // Arguments are bound here rather than through selectionArgs so that null can be bound.
        val factory = SQLiteDatabase.CursorFactory { _, driver, editTable, q ->
            args.forEachIndexed { i, a -> if (a == null) q.bindNull(i + 1) else q.bindString(i + 1, a) }
            SQLiteCursor(driver, editTable, q)
        }
        return db.rawQueryWithFactory(factory, sql, null, t.name).use { c ->
            val result = ArrayList<T>()
            while (c.moveToNext()) result.add(read(cls, t, c))
            result
        }
    }

    private fun <T> read(cls: Class<T>, t: Table, c: Cursor): T {
        val model = newInstance(cls)
        for (f in t.columns) {
            val i = c.getColumnIndex(f.name)
            if (i < 0) continue
            if (c.isNull(i)) {
                if (!f.type.isPrimitive) f.set(model, null)
                continue
            }
            f.set(model, when (f.type) {
                String::class.java -> c.getString(i)
                Int::class.java, Int::class.javaObjectType -> c.getInt(i)
                Long::class.java, Long::class.javaObjectType -> c.getLong(i)
                Double::class.java, Double::class.javaObjectType -> c.getDouble(i)
                Float::class.java, Float::class.javaObjectType -> c.getFloat(i)
                else -> c.getInt(i) != 0
            })
        }
        t.setId(model as Any, c.getLong(c.getColumnIndexOrThrow("id")))
        return model
    }

    /** Uses the constructor with the fewest parameters, passing placeholder values; fields are set afterwards. */
    private fun <T> newInstance(cls: Class<T>): T {
        val ctor = cls.declaredConstructors.filter { !it.isSynthetic }.minByOrNull { it.parameterTypes.size }
            ?: error("No constructor for ${cls.name}")
        ctor.isAccessible = true
        val args = ctor.parameterTypes.map { p ->
            when (p) {
                Int::class.java -> 0
                Long::class.java -> 0L
                Double::class.java -> 0.0
                Float::class.java -> 0f
                Boolean::class.java -> false
                Short::class.java -> 0.toShort()
                Byte::class.java -> 0.toByte()
                Char::class.java -> ' '
                String::class.java -> ""
                else -> null
            }
        }
        @Suppress("UNCHECKED_CAST")
        return ctor.newInstance(*args.toTypedArray()) as T
    }
}
