/*
 * Provides the app's single Room database, holding message, key-value, topic, employee,
 * topic-user, company and department tables, and hands out its DAOs through companion properties.
 * The instance is built lazily from the Application stored by init, so init must run before any
 * DAO property or key-value helper is first read. The get, put and remove helpers store values as
 * JSON strings in the KeyValue table and run their queries on the IO dispatcher.
 */
package core.serve.repository.db

import android.app.Application
import android.text.TextUtils
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.google.gson.reflect.TypeToken
import androidx.room.TypeConverters
import core.common.JSON
import core.common.room.DateConverter
import core.serve.vo.Company
import core.serve.vo.Department
import core.serve.vo.Employee
import core.serve.vo.KeyValue
import core.serve.vo.Message
import core.serve.vo.Topic
import core.serve.vo.TopicUser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * The schema is at version 2; a device still on version 1 is upgraded through MIGRATION_1_2 rather
 * than having its data wiped.
 */
@Database(entities = [Message::class, KeyValue::class, Topic::class, Employee::class, TopicUser::class, Company::class, Department::class], version = 2, exportSchema = true)
@TypeConverters(DateConverter::class)
abstract class DbCore : RoomDatabase() {

    companion object {

        private const val DB_NAME = "database_core.db"
        /**
         * Reading this before init has been called throws UninitializedPropertyAccessException,
         * which is what happens if the lazy builder runs too early.
         */
        private lateinit var mApplication: Application

        fun init(application: Application) {
            mApplication = application
        }

        /**
         * Kotlin's default lazy is synchronized, so concurrent first callers share one database
         * instance. MIGRATION_1_2 is declared below, but it is already set by the time this body
         * runs on first access.
         */
        private val instance: DbCore by lazy {
            Room.databaseBuilder(mApplication, DbCore::class.java, DB_NAME).addMigrations(MIGRATION_1_2).build()
        }

        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The new column is nullable TEXT, so rows that already exist simply get null for
                // remark.
                db.execSQL("ALTER TABLE `Employee` ADD `remark` TEXT")
            }
        }

        val daoKeyValue: IDaoKeyValue
            get() = instance.mDaoKeyValue

        val daoTopic: IDaoTopic
            get() = instance.mDaoTopic

        val daoTopicUser: IDaoTopicUser
            get() = instance.mDaoTopicUser

        val daoMessage: IDaoMessage
            get() = instance.mDaoMessage

        val daoOrganization: IDaoOrganization
            get() = instance.mDaoOrganization

        // Deletes every entry whose key matches the pattern %key%
        suspend fun remove(key: String) = withContext(Dispatchers.IO) {
            daoKeyValue.delete("%$key%")
        }

        /**
         * The reified T lets the TypeToken keep full generic types such as List<Topic> for Gson.
         * An empty or null stored string, or any exception while reading or parsing, yields null.
         */
        suspend inline fun <reified T> get(key: String) = withContext(Dispatchers.IO) {
            try {
                val value = daoKeyValue.get(key)
                Timber.i("get key=%s value=%s", key, value)
                if (TextUtils.isEmpty(value)) {
                    null
                } else
                    JSON.fromJson<T>(value, object : TypeToken<T>() {}.type)
            } catch (ex: Exception) {
                null
            }
        }

        suspend inline fun <T> put(key: String, value: T) = withContext(Dispatchers.IO) {
            daoKeyValue.insert(KeyValue(key, JSON.toJson(value)))
        }
    }

    /**
     * Room generates the implementations of these abstract DAO properties.
     */
    protected abstract val mDaoKeyValue: IDaoKeyValue
    protected abstract val mDaoTopic: IDaoTopic
    protected abstract val mDaoTopicUser: IDaoTopicUser
    protected abstract val mDaoMessage: IDaoMessage
    protected abstract val mDaoOrganization: IDaoOrganization
}
