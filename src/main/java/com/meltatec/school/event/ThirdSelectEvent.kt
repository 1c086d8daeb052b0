package com.meltatec.school.event

/** Asks HomeActivity to open a third-party app at [url]; app.event.OpenThirdPartyAppEvent is this class. */
class ThirdSelectEvent(val url: String?)
