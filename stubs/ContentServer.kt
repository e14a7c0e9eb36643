// Stand-in, not the real service: a small HTTP server for the content server's player API
// (player_api.php) and the app-info address, which can't be had here. Tests and the start example
// start it on a free loopback port and point the app's settings at it. It serves stubs/data.json:
// logins are checked (a wrong one gets 401, a blocked account "User blocked" with no user_info), lists are answered by
// action and VOD info by id; "*_days_ago" values become dates relative to now, "{base}" its own URL.
package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class ContentServer(dataFile: File = File("stubs/data.json")) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val url = "http://${server.address.hostString}:${server.address.port}/"
    private val data = JsonParser.parseString(dataFile.readText().replace("{base}", url)).asJsonObject

    /** The player API requests received, in order (their query strings). */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    init {
        server.createContext("/") {
            val path = it.requestURI.path
            when {
                path.endsWith("/player_api.php") -> playerApi(it)
                path == "/app_info.json" -> reply(it, 200, data["app_info"])
                else -> reply(it, 404, JsonObject())
            }
        }
        server.start()
    }

    private fun playerApi(exchange: HttpExchange) {
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        requests += exchange.requestURI.rawQuery ?: ""
        val account = data["accounts"].asJsonArray.map { it.asJsonObject }
            .firstOrNull { it["username"].asString == query["username"] && it["password"].asString == query["password"] }
        if (account == null) return reply(exchange, 401, JsonParser.parseString("""{"user_info":{"auth":0}}"""))
        if (account["blocked"]?.asBoolean == true) {
            return reply(exchange, 200, JsonParser.parseString("""{"status":"Disabled","message":"User blocked"}"""))
        }
        val now = System.currentTimeMillis() / 1000
        val body: JsonElement = when (query["action"]) {
            null -> JsonObject().apply {
                add("user_info", JsonObject().apply {
                    addProperty("username", account["username"].asString)
                    addProperty("status", account["status"].asString)
                    addProperty("exp_date", now - account["exp_days_ago"].asLong * 86400)
                })
            }
            "get_live_categories" -> data["live_categories"]
            "get_live_streams" -> data["live_streams"]
            "get_vod_categories" -> data["vod_categories"]
            "get_vod_streams" -> dated(data["vod_streams"].asJsonArray, "added", now)
            "get_series_categories" -> data["series_categories"]
            "get_series" -> dated(data["series"].asJsonArray, "last_modified", now)
            "get_vod_info" -> JsonObject().apply {
                val plot = data["synopses"].asJsonObject[query["vod_id"] ?: ""]
                if (plot == null) add("info", JsonArray()) else add("info", JsonObject().apply { add("plot", plot) })
            }
            else -> return reply(exchange, 400, JsonObject())
        }
        reply(exchange, 200, body)
    }

    /** Copies of the items with "<field>_days_ago" turned into "<field>": seconds since the epoch, as text. */
    private fun dated(items: JsonArray, field: String, now: Long) = JsonArray().apply {
        for (item in items) add(item.deepCopy().asJsonObject.apply {
            remove("${field}_days_ago")?.let { addProperty(field, (now - it.asLong * 86400).toString()) }
        })
    }

    private fun reply(exchange: HttpExchange, status: Int, body: JsonElement) {
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    override fun close() = server.stop(0)
}
