// Stand-in for the AMap location SDK's AMapLocation: an android.location.Location with the
// error code (0 ok, 4 network, 12 no permission or no provider) and the geocoded address.
package com.amap.api.location

import android.location.Location

class AMapLocation(location: Location) : Location(location) {
    var errorCode = 0
    var errorInfo = "success"
    var locationDetail = ""
    var address = ""
    var country = ""
}
