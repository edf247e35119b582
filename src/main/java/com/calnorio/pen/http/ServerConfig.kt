/*
 * Base URLs for the web and API servers, read from system properties on every access, so a changed
 * property applies to the next URL built.
 */
package com.calnorio.pen.http

/**
 * 服务器地址设置：系统属性 pen.server.web / pen.server.api，未设置时为应用的服务器
 */
object ServerConfig {
    val web: String
        get() = withSlash(System.getProperty("pen.server.web") ?: "http://203.0.113.10:8088/")

    val api: String
        get() = withSlash(System.getProperty("pen.server.api") ?: "http://203.0.113.10:8022/")

    val privacyUrl: String
        get() = web + "upload/privacy.html"

    val agreementUrl: String
        get() = web + "upload/agreement.html"

    val configUrl: String
        get() = api + "config"

    /**
     * Ensures a trailing slash so paths can be appended directly, e.g. a base without one still
     * yields base/config.
     */
    private fun withSlash(url: String) = if (url.endsWith("/")) url else "$url/"
}
