package com.dorvador.sdk.mediation.analytics

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AdIdentifierHelper(private val context: Context) : CoroutineScope {
    private val job: CompletableJob = Job()
    private val INVALID_ID = "000-000-000"
    internal val INVALID_IP = "000-00-00-00"
    val sessionId: String

    /**
     * Advertising id and public IP are fetched in the background and
     * written from other threads, hence volatile.
     */
    @Volatile
    private var adId: String = ""
    private val deviceDetailsMap: MutableMap<String, String>
    private val adIdJob: Job

    @Volatile
    internal var publicIpValue: String = ""

    init {
        sessionId = ULID.generate()
        deviceDetailsMap = mutableMapOf()
        adIdJob = setAdvertisingIdAsync()
        fetchPublicIPAsync()
        //set device details
        setDeviceDetails()
    }

    /**
     * Runs in this scope, so it shares job.
     */
    private fun fetchPublicIPAsync() = launch(Dispatchers.IO) { PublicIpFetcher(this@AdIdentifierHelper).fetch() }

    /**
     * Reads the advertising id, falling back to INVALID_ID when tracking is limited
     * or the id is unavailable.
     */
    internal fun setAdId() {
        // Any failure, including the Play services call being made on the main thread, yields
        // INVALID_ID instead of throwing.
        adId = try {
            val adInfo: AdvertisingIdClient.Info = AdvertisingIdClient.getAdvertisingIdInfo(
                context
            )
            if (!adInfo.isLimitAdTrackingEnabled) {
                adInfo.id ?: INVALID_ID
            } else {
                INVALID_ID
            }
        } catch (e: Exception) {
            INVALID_ID
        }
    }


    /**
     * No dispatcher is given, so this runs on Dispatchers.IO taken from coroutineContext.
     */
    private fun setAdvertisingIdAsync(): Job = launch { AdIdRefresher(this@AdIdentifierHelper).refresh() }

    private fun setDeviceDetails() {
        deviceDetailsMap["brd"] = android.os.Build.BRAND // Brand name of the device
        deviceDetailsMap["mfr"] = android.os.Build.MANUFACTURER // Manufacturer of the device
        deviceDetailsMap["mdl"] = android.os.Build.MODEL // Model number of the device
        deviceDetailsMap["dev"] = android.os.Build.DEVICE // Device name
        deviceDetailsMap["prd"] = android.os.Build.PRODUCT // Product name
        deviceDetailsMap["ver"] = android.os.Build.VERSION.RELEASE // os version
        deviceDetailsMap["sdk"] = android.os.Build.VERSION.SDK_INT.toString() // sdk version
    }

    val advertisingId: String
        get() {
            return if (adId.isNotEmpty()) {
                adId
            } else {
                // While the background read runs, this read reports INVALID_ID without keeping it,
                // so the id found later is used; otherwise the id is read on the calling thread.
                if (adIdJob.isActive) return INVALID_ID
                setAdId()
                adId
            }
        }

    /**
     * Returns the live map, so edits by callers change it for everyone.
     */
    val deviceDetails: MutableMap<String, String>
        get() = deviceDetailsMap

    val userAgentString: String
        get() {
            val userAgent = System.getProperty("http.agent")
            return userAgent ?: ""
        }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    fun getCurrentNetworkType(context: Context): String {
        // Any failure, such as a missing network-state permission, is reported as NONE.
        try {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager

            val network = connectivityManager.activeNetwork ?: return "NONE"

            val capabilities =
                connectivityManager.getNetworkCapabilities(network) ?: return "NONE"

            // Wi-Fi is tested first, so a network with several transports reports WIFI.
            return when {
                capabilities.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"

                capabilities.hasTransport(android.net.NetworkCapabilities.TRANSPORT_CELLULAR) -> "CELLULAR"

                capabilities.hasTransport(android.net.NetworkCapabilities.TRANSPORT_ETHERNET) -> "ETHERNET"

                else -> "UNKNOWN"
            }
        } catch (t: Throwable) {
            return "NONE"
        }
    }


    val publicIP: String
        get() {
            // An empty value means no IP has been written yet, so INVALID_IP is reported.
            return if (publicIpValue.isNotEmpty()) publicIpValue else INVALID_IP
        }
}
