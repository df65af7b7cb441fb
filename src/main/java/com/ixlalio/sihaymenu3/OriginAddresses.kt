/*
 * Does the same single-match Geocoder lookup for the origin text; searchOrigin runs it on the IO
 * dispatcher.
 */
package com.ixlalio.sihaymenu3

import android.location.Address
import android.location.Geocoder

import androidx.compose.runtime.MutableState

fun originAddresses(
    geocoder: Geocoder,
    originText: MutableState<String>
): List<Address>? = geocoder.getFromLocationName(readOriginText(originText), 1)
