package com.ixlalio.sihaymenu3

import androidx.compose.runtime.MutableState
import com.google.android.gms.maps.model.LatLng

// Readers and writers of MainScreen's form state, shared by the trip and search helpers

fun readOriginText(originText: MutableState<String>): String = originText.value

/**
 * Values are returned raw and untrimmed; fare and passenger count stay strings.
 */
fun readDestinationText(destinationText: MutableState<String>): String = destinationText.value

fun readFare(fareValue: MutableState<String>): String = fareValue.value

fun readPaymentMethod(selectedPayment: MutableState<String>): String = selectedPayment.value

fun readPassengerCount(passengerCount: MutableState<String>): String = passengerCount.value

/**
 * An unset origin is the app's default point in Lima.
 */
fun readOriginLatLng(originLatLng: MutableState<LatLng?>): LatLng =
    originLatLng.value ?: LatLng(-12.046374, -77.042793)

/**
 * Unlike the origin, there is no default: null means no destination was chosen.
 */
fun readDestinationLatLng(destinationLatLng: MutableState<LatLng?>): LatLng? = destinationLatLng.value

fun writeSelectionMode(selectionMode: MutableState<String>, mode: String) {
    selectionMode.value = mode
}
