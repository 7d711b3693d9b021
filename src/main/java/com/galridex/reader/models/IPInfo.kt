package com.galridex.reader.models

/**
 * Where the device is, as the IP lookup (GET /json) answers: the address, city, region, country
 * code, coordinates, network, postal code and time zone.
 */
class IPInfo {
    var ip: String? = null
    var city: String? = null
    var region: String? = null
    var country: String? = null
    var loc: String? = null
    var org: String? = null
    var postal: String? = null
    var timezone: String? = null
}
