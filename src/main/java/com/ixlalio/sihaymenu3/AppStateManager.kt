/*
 * Keeps per-screen UI state in the private "app_state" preferences store and reads it back as maps
 * keyed by camelCase names. It also asks the server whether the phone number saved in the separate
 * "user_session" store still has an account. Several screens write the same origin, destination,
 * fare and coordinate keys, so the most recent save overwrites what another screen stored. Every
 * save method except saveMainState also records its screen name under the current-activity key,
 * which getCurrentActivity returns. Readers fill in fallback defaults for missing keys, and some
 * return null unless an identifying key is present.
 */
package com.ixlalio.sihaymenu3

import android.content.Context
import android.content.SharedPreferences

/**
 * Gestor de Estado de la Aplicación
 * Guarda el estado actual de la app en SharedPreferences
 */
class AppStateManager(context: Context) {

    /**
     * Holds all screen state; clearState wipes this whole store, including any legacy user_phone
     * entry.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("app_state", Context.MODE_PRIVATE)
    /**
     * Only read here, for user_phone; nothing in this class writes to it.
     */
    private val sessionPrefs: SharedPreferences = context.getSharedPreferences("user_session", Context.MODE_PRIVATE)

    /**
     * Origin, destination, fare and coordinate keys are shared by several save methods, so a read
     * returns whichever screen wrote them last.
     */
    companion object {
        // Claves de SharedPreferences
        private const val KEY_CURRENT_ACTIVITY = "current_activity"
        
        // Claves para datos comunes
        private const val KEY_ORIGIN = "origin"
        private const val KEY_DESTINATION = "destination"
        private const val KEY_FARE = "fare"
        private const val KEY_PAYMENT_METHOD = "payment_method"
        private const val KEY_PASSENGER_COUNT = "passenger_count"
        
        // Claves para coordenadas
        private const val KEY_ORIGIN_LAT = "origin_lat"
        // Coordinates are stored as Float, so Double input loses precision: near 77 degrees one
        // float step is about 7.6e-6 degrees.
        private const val KEY_ORIGIN_LNG = "origin_lng"
        private const val KEY_DESTINATION_LAT = "destination_lat"
        private const val KEY_DESTINATION_LNG = "destination_lng"
        
        // Claves para GeolocalizacionActivity
        private const val KEY_TRIP_ID = "trip_id"
        
        // Claves para MototaxistaActivity
        private const val KEY_DRIVER_NAME = "driver_name"
        // Driver name and id are written by both saveMototaxistaState and saveMensajeState, so
        // either method can overwrite the other's values.
        private const val KEY_DRIVER_ID = "driver_id"
        private const val KEY_CAR_MODEL = "car_model"
        // Separate from KEY_TRIP_ID; only the Mototaxista save writes it, and getMototaxistaData
        // needs it to return anything.
        private const val KEY_VIAJE_ID = "viaje_id"
        
        // Actividades disponibles
        const val ACTIVITY_MENU = "MenuActivity"
        // These public names are the values stored under KEY_CURRENT_ACTIVITY; this class writes
        // only the Geolocalizacion, Mototaxista, Precio and Mensaje names itself, and the others
        // arrive through saveCurrentActivity.
        const val ACTIVITY_REGISTRAR = "RegistrarActivity"
        const val ACTIVITY_INICIAR_SESION = "IniciarSesionActivity"
        const val ACTIVITY_RECUPERAR_CONTRASENA = "RecuperarContrasenaActivity"
        const val ACTIVITY_CODIGO = "CodigoActivity"
        const val ACTIVITY_EXITO = "ExitoActivity"
        const val ACTIVITY_CAMBIAR_CONTRASENA = "CambiarContrasenaActivity"
        const val ACTIVITY_MAIN = "MainActivity"
        const val ACTIVITY_GEOLOCALIZACION = "GeolocalizacionActivity"
        const val ACTIVITY_MOTOTAXISTA = "MototaxistaActivity"
        const val ACTIVITY_PRECIO = "PrecioActivity"
        const val ACTIVITY_MENSAJE = "MensajeActivity"
        const val ACTIVITY_METODO_PAGO = "MetodoPagoActivity"
        const val ACTIVITY_INFORMACION = "InformacionActivity"
        const val ACTIVITY_RUTAS = "RutasActivity"
    }

    /**
     * Guarda el nombre de la actividad actual
     */
    fun saveCurrentActivity(activityName: String) {
        // apply updates the in-memory values at once and writes to disk in the background, so an
        // immediate getCurrentActivity already sees the new name.
        prefs.edit().putString(KEY_CURRENT_ACTIVITY, activityName).apply()
    }

    /**
     * Obtiene el nombre de la actividad actual
     * @return Nombre de la actividad guardada, o null si no hay ninguna
     */
    fun getCurrentActivity(): String? {
        // Null when no name was ever saved or after clearState or clearActivityState.
        return prefs.getString(KEY_CURRENT_ACTIVITY, null)
    }

    /**
     * Guarda el estado de GeolocalizacionActivity
     */
    fun saveGeolocalizacionState(tripId: String, origin: String, originLat: Double, originLng: Double, destination: String, fare: String) {
        val editor = prefs.edit()
        // The screen name goes into the same edit as the data, so both are committed together by
        // the single apply below.
        editor.putString(KEY_CURRENT_ACTIVITY, ACTIVITY_GEOLOCALIZACION)
        editor.putString(KEY_TRIP_ID, tripId)
        editor.putString(KEY_ORIGIN, origin)
        editor.putFloat(KEY_ORIGIN_LAT, originLat.toFloat())
        editor.putFloat(KEY_ORIGIN_LNG, originLng.toFloat())
        editor.putString(KEY_DESTINATION, destination)
        editor.putString(KEY_FARE, fare)
        editor.apply()
    }

    /**
     * Guarda el estado de MototaxistaActivity
     */
    fun saveMototaxistaState(origin: String, originLat: Double, originLng: Double, destination: String, fare: String, driverName: String, driverId: String, carModel: String, viajeId: String, destinationLat: Double? = null, destinationLng: Double? = null) {
        val editor = prefs.edit()
        editor.putString(KEY_CURRENT_ACTIVITY, ACTIVITY_MOTOTAXISTA)
        editor.putString(KEY_ORIGIN, origin)
        editor.putFloat(KEY_ORIGIN_LAT, originLat.toFloat())
        editor.putFloat(KEY_ORIGIN_LNG, originLng.toFloat())
        editor.putString(KEY_DESTINATION, destination)
        // Destination coordinates are written only when supplied; when omitted, earlier values
        // stay in place rather than being removed.
        if (destinationLat != null) editor.putFloat(KEY_DESTINATION_LAT, destinationLat.toFloat())
        if (destinationLng != null) editor.putFloat(KEY_DESTINATION_LNG, destinationLng.toFloat())
        editor.putString(KEY_FARE, fare)
        editor.putString(KEY_DRIVER_NAME, driverName)
        editor.putString(KEY_DRIVER_ID, driverId)
        editor.putString(KEY_CAR_MODEL, carModel)
        editor.putString(KEY_VIAJE_ID, viajeId)
        editor.apply()
    }

    /**
     * Obtiene los datos de GeolocalizacionActivity guardados
     */
    fun getGeolocalizacionData(): Map<String, Any?>? {
        // The trip id decides whether any data is returned; it is written only by
        // saveGeolocalizacionState and removed only by clearState.
        val tripId = prefs.getString(KEY_TRIP_ID, null) ?: return null
        // Missing values fall back to a fixed coordinate pair, empty strings, and a fare of
        // "5.00".
        return mapOf(
            "tripId" to tripId,
            "origin" to prefs.getString(KEY_ORIGIN, ""),
            "originLat" to prefs.getFloat(KEY_ORIGIN_LAT, -12.046374f).toDouble(),
            "originLng" to prefs.getFloat(KEY_ORIGIN_LNG, -77.042793f).toDouble(),
            "destination" to prefs.getString(KEY_DESTINATION, ""),
            "fare" to prefs.getString(KEY_FARE, "5.00")
        )
    }

    /**
     * Obtiene los datos de MototaxistaActivity guardados
     */
    fun getMototaxistaData(): Map<String, Any?>? {
        val viajeId = prefs.getString(KEY_VIAJE_ID, null) ?: return null
        // Destination coordinates use contains() and become null when absent, so a missing value
        // can be told apart from 0.0; fare defaults to "" here, not "5.00".
        return mapOf(
            "origin" to prefs.getString(KEY_ORIGIN, ""),
            "originLat" to prefs.getFloat(KEY_ORIGIN_LAT, -12.046374f).toDouble(),
            "originLng" to prefs.getFloat(KEY_ORIGIN_LNG, -77.042793f).toDouble(),
            "destination" to prefs.getString(KEY_DESTINATION, ""),
            "fare" to prefs.getString(KEY_FARE, ""),
            "driverName" to prefs.getString(KEY_DRIVER_NAME, ""),
            "driverId" to prefs.getString(KEY_DRIVER_ID, ""),
            "carModel" to prefs.getString(KEY_CAR_MODEL, ""),
            "viajeId" to viajeId,
            "destinationLat" to if (prefs.contains(KEY_DESTINATION_LAT)) prefs.getFloat(KEY_DESTINATION_LAT, 0f).toDouble() else null,
            "destinationLng" to if (prefs.contains(KEY_DESTINATION_LNG)) prefs.getFloat(KEY_DESTINATION_LNG, 0f).toDouble() else null
        )
    }

    /**
     * Guarda el estado de PrecioActivity
     */
    fun savePrecioState(origin: String, destination: String, paymentMethod: String, fare: String, hasError: Boolean) {
        val editor = prefs.edit()
        editor.putString(KEY_CURRENT_ACTIVITY, ACTIVITY_PRECIO)
        editor.putString(KEY_ORIGIN, origin)
        editor.putString(KEY_DESTINATION, destination)
        editor.putString(KEY_PAYMENT_METHOD, paymentMethod)
        editor.putString(KEY_FARE, fare)
        // "has_error" is a literal key not declared in the companion, and only getPrecioData reads
        // it.
        editor.putBoolean("has_error", hasError)
        editor.apply()
    }

    /**
     * Obtiene los datos de PrecioActivity guardados
     */
    fun getPrecioData(): Map<String, Any?> {
        // Has no presence check, so it always returns a map, with payment method "Efectivo" and
        // empty strings when nothing was saved.
        return mapOf(
            "origin" to prefs.getString(KEY_ORIGIN, ""),
            "destination" to prefs.getString(KEY_DESTINATION, ""),
            "paymentMethod" to prefs.getString(KEY_PAYMENT_METHOD, "Efectivo"),
            "fare" to prefs.getString(KEY_FARE, ""),
            "hasError" to prefs.getBoolean("has_error", false)
        )
    }

    /**
     * Guarda el estado de MensajeActivity
     */
    fun saveMensajeState(driverName: String, driverId: String) {
        val editor = prefs.edit()
        editor.putString(KEY_CURRENT_ACTIVITY, ACTIVITY_MENSAJE)
        editor.putString(KEY_DRIVER_NAME, driverName)
        editor.putString(KEY_DRIVER_ID, driverId)
        editor.apply()
    }

    /**
     * Obtiene los datos de MensajeActivity guardados
     */
    fun getMensajeData(): Map<String, String>? {
        // driver_id is also written by saveMototaxistaState, so a Mototaxista save alone is enough
        // for this to return data.
        val driverId = prefs.getString(KEY_DRIVER_ID, null) ?: return null
        // The second fallback covers the nullable return type of getString; the name default
        // applies only when driver_name is absent.
        val driverName = prefs.getString(KEY_DRIVER_NAME, "Juan Pérez") ?: "Juan Pérez"
        return mapOf(
            "driverName" to driverName,
            "driverId" to driverId
        )
    }

    /**
     * Limpia el estado guardado
     */
    fun clearState() {
        // Removes every app_state key, so the getters that check trip_id, viaje_id or driver_id
        // return null afterwards; user_session is untouched.
        prefs.edit().clear().apply()
    }

    /**
     * Limpia solo el estado de actividad actual
     */
    fun clearActivityState() {
        // Only the screen name is removed; saved screen data stays and the getters keep returning
        // it.
        prefs.edit().remove(KEY_CURRENT_ACTIVITY).apply()
    }

    /**
     * Guarda el estado de MainActivity
     */
    fun saveMainState(origin: String, destination: String, fare: String, paymentMethod: String, passengerCount: String, originLat: Double = -12.046374, originLng: Double = -77.042793, destinationLat: Double? = null, destinationLng: Double? = null, showPassengerDialog: Boolean = false, showPaymentSheet: Boolean = false) {
        // Unlike the other save methods, this does not record a screen name. Its default origin
        // coordinates match the fallbacks used by the readers.
        val editor = prefs.edit()
        editor.putString(KEY_ORIGIN, origin)
        editor.putString(KEY_DESTINATION, destination)
        editor.putString(KEY_FARE, fare)
        editor.putString(KEY_PAYMENT_METHOD, paymentMethod)
        editor.putString(KEY_PASSENGER_COUNT, passengerCount)
        editor.putFloat(KEY_ORIGIN_LAT, originLat.toFloat())
        editor.putFloat(KEY_ORIGIN_LNG, originLng.toFloat())
        if (destinationLat != null) editor.putFloat(KEY_DESTINATION_LAT, destinationLat.toFloat())
        if (destinationLng != null) editor.putFloat(KEY_DESTINATION_LNG, destinationLng.toFloat())
        editor.putBoolean("show_passenger_dialog", showPassengerDialog)
        editor.putBoolean("show_payment_sheet", showPaymentSheet)
        editor.apply()
    }

    /**
     * Obtiene los datos de MainActivity guardados
     */
    fun getMainData(): Map<String, Any?> {
        // The elvis fallbacks turn the nullable getString results into non-null strings before
        // they go into the map.
        val origin = prefs.getString(KEY_ORIGIN, "") ?: ""
        val destination = prefs.getString(KEY_DESTINATION, "") ?: ""
        val fare = prefs.getString(KEY_FARE, "") ?: ""
        val paymentMethod = prefs.getString(KEY_PAYMENT_METHOD, "Efectivo") ?: "Efectivo"
        
        // passengerCount stays a String and defaults to "1"; the two show flags default to false.
        return mapOf(
            "origin" to origin,
            "destination" to destination,
            "fare" to fare,
            "paymentMethod" to paymentMethod,
            "passengerCount" to prefs.getString(KEY_PASSENGER_COUNT, "1"),
            "originLat" to prefs.getFloat(KEY_ORIGIN_LAT, -12.046374f).toDouble(),
            "originLng" to prefs.getFloat(KEY_ORIGIN_LNG, -77.042793f).toDouble(),
            "destinationLat" to if (prefs.contains(KEY_DESTINATION_LAT)) prefs.getFloat(KEY_DESTINATION_LAT, 0f).toDouble() else null,
            "destinationLng" to if (prefs.contains(KEY_DESTINATION_LNG)) prefs.getFloat(KEY_DESTINATION_LNG, 0f).toDouble() else null,
            "showPassengerDialog" to prefs.getBoolean("show_passenger_dialog", false),
            "showPaymentSheet" to prefs.getBoolean("show_payment_sheet", false)
        )
    }
    
    // Si no hay teléfono o la verificación falla, se asume que la cuenta existe
    suspend fun checkAccountExists(): Boolean {
        // Removes a user_phone value left in app_state, since the phone is now read only from
        // user_session.
        if (prefs.contains("user_phone")) {
            android.util.Log.d("AppStateManager", "🧹 Cleaning up legacy phone from app_state: ${prefs.getString("user_phone", "")}")
            prefs.edit().remove("user_phone").apply()
        }
        val phone = sessionPrefs.getString("user_phone", "") ?: ""
        // With no saved phone, the method reports that the account exists and makes no network
        // call.
        if (phone.isEmpty()) {
            android.util.Log.d("AppStateManager", "ℹ️ No user_phone found in user_session (logged out?)")
            return true 
        }
        
        // Keeps digits only, for example "+00 123-456" becomes "00123456"; a phone made only of
        // symbols also returns true below.
        val cleanPhone = phone.replace(Regex("[^0-9]"), "")
        android.util.Log.d("AppStateManager", "🔍 Checking account existence for phone: '$phone' -> digits: '$cleanPhone'")
        if (cleanPhone.isEmpty()) return true

        return try {
            // The response is read as a map, and only its "exists" entry is used.
            val result = com.ixlalio.sihaymenu3.network.RetrofitClient.service.checkClienteExists(cleanPhone)
            // A missing "exists" entry, or one that is not a Boolean, counts as existing.
            val exists = result["exists"] as? Boolean ?: true 
            if (!exists) {
                android.util.Log.e("AppStateManager", "❌ Account DOES NOT exist on server for phone: $cleanPhone")
            } else {
                android.util.Log.d("AppStateManager", "✅ Account exists for phone: $cleanPhone")
            }
            exists
        } catch (e: kotlinx.coroutines.CancellationException) {
            // Rethrown so coroutine cancellation still propagates; otherwise the generic catch
            // below would swallow it and return true.
            throw e
        } catch (e: Exception) {
            android.util.Log.e("AppStateManager", "❌ Error checking account for $phone: ${e.message}")
            // Any other failure, whether network or parsing, also counts as existing.
            true 
        }
    }

    /**
     * True only when the server explicitly answers exists = false; every fallback path in
     * checkAccountExists gives false here.
     */
    suspend fun isAccountDeleted(): Boolean {
        return !checkAccountExists() // Negación de checkAccountExists
    }
    
    /**
     * Returns the stored phone unformatted, or "" when none is saved; it does not strip non-digits
     * as checkAccountExists does.
     */
    fun getUserPhone(): String {
        return sessionPrefs.getString("user_phone", "") ?: ""
    }
}
