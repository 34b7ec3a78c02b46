/*
 * Runs as a sticky Android service that takes fixes from a LocationManager and stores only those
 * that fall inside a saved location job. On each start it loads the config, adds the device
 * provider and any subclass providers the first time, and starts the manager with the configured
 * interval and sources. Fixes arrive through onLocationUpdate. A single worker thread then checks
 * the job table, inserts the fix as a LocationDBEntity and triggers a report, so database work
 * runs in order and off the delivering thread. The companion keeps one shared LocationDB and the
 * job-table helpers that other callers use to schedule or cancel jobs.
 */
package com.dralabex.map.location.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.room.Room
import com.dralabex.map.location.Location
import com.dralabex.map.location.LocationManager
import com.dralabex.map.location.LocationProvider
import com.dralabex.map.location.LocationUtils
import com.dralabex.map.location.OnLocationChangeListener
import com.dralabex.map.location.natives.NativeLocationProvider
import com.dralabex.map.location.service.db.LocationDB
import com.dralabex.map.location.service.db.LocationDBEntity
import com.dralabex.map.location.service.db.LocationJobEntity
import com.dralabex.map.location.service.report.LocationReporter
import com.dralabex.map.log.LogUtil
import java.util.concurrent.Executors

/**
 * Records fixes into LocationDB while a location job runs, and reports them with LocationReporter.
 * Subclasses name themselves and may add providers to the device's own one (WGS-84 fixes).
 */
abstract class LocationService : Service(), OnLocationChangeListener {

    companion object {
        const val DB_NAME = "location.db"

        /**
         * Volatile so that the double-checked lock in initLocationDB sees a database built on
         * another thread.
         */
        @Volatile
        private var locationDB: LocationDB? = null

        /** The one LocationDB of the process. */
        fun initLocationDB(context: Context): LocationDB {
            // Reads without locking on the fast path. The second check inside synchronized stops
            // two threads from each building a database, and applicationContext keeps the shared
            // database from holding a shorter-lived context.
            return locationDB ?: synchronized(this) {
                locationDB ?: Room.databaseBuilder(context.applicationContext, LocationDB::class.java, DB_NAME)
                    .build().also { locationDB = it }
            }
        }

        /**
         * The DAO insert uses REPLACE, so an orderId that already exists gets the new times
         * instead of a second row.
         */
        fun updateLocationJob(db: LocationDB, orderId: String, startTime: Int, endTime: Int) {
            db.locationJobDao().insert(listOf(LocationJobEntity(orderId, startTime, endTime)))
        }

        /** The jobs given replace all the saved ones. */
        fun updateLocationJobs(db: LocationDB, jobs: List<LocationJobEntity>) {
            // Clear and insert run in one transaction, so readers never see an empty job table
            // between the two steps; an empty list leaves no jobs at all.
            db.runInTransaction {
                db.locationJobDao().clear()
                db.locationJobDao().insert(jobs)
            }
        }

        fun deleteLocationJob(db: LocationDB, orderId: String) {
            db.locationJobDao().delete(orderId)
        }

        fun start(context: Context, serviceClassName: String) {
            // The class name is resolved within the caller's own package.
            context.startService(Intent().setClassName(context, serviceClassName))
        }

        /** Whether a job runs at the given time (seconds). */
        internal fun hasJobAt(db: LocationDB, nowSeconds: Long): Boolean {
            // Both ends are inclusive and all values are seconds. For a job with startTime 100 and
            // endTime 200, now 200 is recorded and now 201 is not.
            return db.locationJobDao().list().any { nowSeconds >= it.startTime && nowSeconds <= it.endTime }
        }
    }

    /**
     * One thread keeps database writes and reports in arrival order.
     */
    private val worker = Executors.newSingleThreadExecutor()

    private val locationManager = LocationManager()

    lateinit var db: LocationDB

    abstract fun getServiceName(): String?

    abstract fun getProcessName(): String?

    /** Providers added to the device's own one. */
    open val locationProviders: List<LocationProvider?>?
        get() = null

    override fun onCreate() {
        super.onCreate()
        db = initLocationDB(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val config = ConfigUtil.loadConfig(this)
        // onStartCommand runs on every start. The empty check adds providers and the listener only
        // the first time, so repeated starts do not register duplicates, while start below runs
        // each time with the freshly loaded config.
        if (locationManager.locationProviders.isEmpty()) {
            locationManager.addProvider(NativeLocationProvider(this))
            locationProviders?.filterNotNull()?.forEach { locationManager.addProvider(it) }
            locationManager.onLocationChangeListener = this
        }
        locationManager.start(config.interval.toLong(), config.useGps, config.useNetwork)
        LogUtil.i("${getServiceName()} started")
        worker.execute {
            // With no job left to run now or later, the service stops.
            val now = System.currentTimeMillis() / 1000
            // Only endTime is compared, so a job that starts later still keeps the service
            // running. For example, a job ending at 500 with now 400 keeps it alive.
            if (db.locationJobDao().list().none { it.endTime >= now }) {
                stopSelf()
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, which runs this
        // method again.
        return START_STICKY
    }

    override fun onLocationUpdate(location: Location?) {
        // Null fixes are dropped before they reach the worker.
        location ?: return
        worker.execute {
            // The job check runs for each fix, so a fix that arrives after a job has ended is not
            // stored even while the service is still running.
            if (hasJobAt(db, System.currentTimeMillis() / 1000)) {
                // locationDao() is declared nullable; a null DAO skips the insert, but the report
                // still runs.
                db.locationDao()?.insert(toEntity(location))
                LocationReporter.reportLocations(this, db)
            }
        }
    }

    override fun onGpsStateChange(provider: String, enable: Boolean) {
        LogUtil.i("$provider enabled: $enable")
    }

    override fun onDestroy() {
        // Providers stop first. shutdown does not cancel tasks that are already queued, so those
        // still run.
        locationManager.stop()
        worker.shutdown()
        super.onDestroy()
    }

    /**
     * A started-only service, so binding returns null.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * The device's own fixes carry no time zone, cell or BSSID: where a fix has none, they are taken
     * here, as AmapLocationProvider does for its own.
     */
    private fun toEntity(location: Location): LocationDBEntity {
        // Cell info is looked up only when the fix has no cell id, and in that case it replaces
        // both cid and lac.
        val cell = if (location.cid.isEmpty()) LocationUtils.getCellLocationInfo(this) else null
        return LocationDBEntity().apply {
            provider = location.provider
            latitude = location.latitude
            longitude = location.longitude
            altitude = location.altitude
            speed = location.speed
            accuracy = location.accuracy
            province = location.province
            coordType = location.coordType
            city = location.city
            district = location.district
            cityCode = location.cityCode
            adCode = location.adCode
            address = location.address
            country = location.country
            road = location.road
            poiName = location.poiName
            street = location.street
            streetNum = location.streetNum
            aoiName = location.aoiName
            trustedLevel = location.trustedLevel
            locationType = location.locationType
            bssId = location.bssId.ifEmpty { LocationUtils.bssId }
            // A value of 0 counts as missing, so a fix that reports offset 0 is also given
            // LocationUtils.getTimeZone().
            timeZone = if (location.timeZone != 0) location.timeZone else LocationUtils.getTimeZone()
            time = location.time
            cid = cell?.cid?.toString() ?: location.cid
            lac = cell?.lac?.toString() ?: location.lac
            exInfo = location.exInfo
            // Wall-clock milliseconds at the moment of storing, which is separate from the fix's
            // own time.
            insertTime = System.currentTimeMillis()
        }
    }
}
