/*
 * Collects stateless helpers in a companion object: numeric checks, byte and Parcel I/O, Android
 * and stderr logging, HTTP header merging, JSON puts, ad-response mapping, and coroutine and
 * Compose glue. Each helper is marked @JvmStatic and works only on its arguments. Two pieces of
 * state are reused across calls: the SLF4J_PREFIX constant and the image loader cached in
 * ImageLoaders by AsyncImage. The abstract members at the end have no implementation here and must
 * be provided by subclasses. Parcel, JSON and header helpers come in pairs (write/read, set/get)
 * that must agree on format.
 */
package app.util

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import buffer.BufferChecks
import client.HttpResponse
import com.moloco.sdk.internal.ortb.model.d0_2
import com.moloco.sdk.internal.ortb.model.j0_2
import com.moloco.sdk.internal.publisher.i0_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.p0_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.r0_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.s0_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.t0_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.u0_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.inlineInstall.j_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.m_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.t_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.u_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.v_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.x
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.g
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.dec.c
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.f
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.w0_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.y0_2
import com.unity3d.ads.core.data.datasource.VolumeSettingsChange
import combine.ContextCombiner
import contenttype.ContentTypes
import count.CountState
import errors.Preconditions
import flow.FlowBuilders
import flow.FlowSource
import flow.StateHolder
import flow.SubscriptionPolicy
import http.ContentType
import http.HttpMessage
import image.ImageLoaders
import imagefactory.ImageLoaderFactory
import imageui.LocalImageLoader
import java.io.BufferedReader
import java.io.OutputStream
import java.io.Reader
import java.io.Serializable
import java.io.StringWriter
import java.math.RoundingMode
import json.JsonBuilder
import json.JsonElements
import json.JsonLiteral
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonNull
import matching.Candidate
import net.Headers
import net.HeadersBuilder
import net.Protocol
import request.HttpRequestBuilder
import supplier.MemoizingSupplier
import supplier.NonSerializableMemoizingSupplier
import supplier.Supplier
import tracking.TrackingData
import units.DurationScale

abstract class Utils {
    companion object {
        @JvmStatic
        fun max(vararg values: Long): Long {
            // values[0] is read right after this call, so an empty vararg reaches an
            // ArrayIndexOutOfBoundsException unless i0_2.v stops it first.
            i0_2.v(values.isNotEmpty())
            // The first element seeds the result and the scan starts at index 1; for example
            // max(3, 9, -2) keeps 3, replaces it with 9, then skips -2.
            var max = values[0]
            for (i in 1 until values.size) {
                if (values[i] > max) {
                    max = values[i]
                }
            }
            return max
        }
        @JvmStatic
        fun combine(context: CoroutineContext, other: CoroutineContext): CoroutineContext
        {
            // Identity check: folding an empty context would add nothing, so context is returned
            // as is.
            if (other === EmptyCoroutineContext)
            {
                return context;
            }
            // Each element of other is folded into context, starting from context as the
            // accumulator; how clashes resolve is up to ContextCombiner.
            return other.fold(context, ContextCombiner(22));
        }
        @JvmStatic
        fun ensureSerializable(supplier: Supplier): Supplier {
            // Suppliers already of either wrapper type are returned unchanged, so repeated calls
            // do not nest wrappers; others are wrapped according to whether they are Serializable.
            return when (supplier) {
                is NonSerializableMemoizingSupplier -> supplier
                is MemoizingSupplier -> supplier
                is Serializable -> MemoizingSupplier(supplier)
                else -> NonSerializableMemoizingSupplier().apply { delegate = supplier }
            }
        }
        // Number of bytes needed to hold the given number of bits (division by 8, rounding up).
        @JvmStatic
        fun roundUpToBytes(bits: Int): Int {
            // The mode is fixed to CEILING, so only the CEILING branch of the when below is ever
            // chosen; the other branches are general rounding logic.
            val mode = RoundingMode.CEILING
            val quotient = bits / 8
            val remainder = bits - 8 * quotient
            if (remainder == 0) {
                return quotient
            }
            // For non-negative bits, (bits xor 8) has a clear sign bit, so the shift gives 0 and
            // or 1 gives 1; for negative bits, the shift gives -1 and or 1 stays -1.
            val signum = (bits xor 8) shr 31 or 1
            val increment = when (mode) {
                RoundingMode.UNNECESSARY -> {
                    if (remainder != 0) {
                        throw ArithmeticException("mode was UNNECESSARY, but rounding was necessary")
                    }
                    false
                }
                RoundingMode.DOWN -> false
                RoundingMode.FLOOR -> signum < 0
                RoundingMode.UP -> true
                // Only positive quotients are bumped: 13 bits gives quotient 1, remainder 5,
                // result 2; -13 gives quotient -1, which is already the ceiling of -1.625.
                RoundingMode.CEILING -> signum > 0
                RoundingMode.HALF_DOWN, RoundingMode.HALF_UP, RoundingMode.HALF_EVEN -> {
                    val absRemainder = Math.abs(remainder)
                    val compareToHalf = absRemainder - (Math.abs(8) - absRemainder)
                    if (compareToHalf == 0) {
                        false
                    } else {
                        compareToHalf > 0
                    }
                }
                else -> {
                    androidx.media3.common.u_2.b()
                    return 0
                }
            }
            return if (increment) quotient + signum else quotient
        }
        @JvmStatic
        fun reverseEndianness(value: Int): Int {

            // Swaps the four bytes, for example 0x11223344 becomes 0x44332211; ushr on the top
            // byte keeps the sign bit from smearing into the result.
            return (value and -0x1000000) ushr 24 or
                    (value and 0x00FF0000 ushr 8) or
                    (value and 0x0000FF00 shl 8) or
                    (value and 0x000000FF shl 24)
        }
        @JvmStatic
        fun min(vararg values: Long): Long {
            // Same empty-input rule and scan as max, keeping the smallest value; min(3, 9, -2)
            // returns -2.
            i0_2.v(values.isNotEmpty())
            var min = values[0]
            for (i in 1 until values.size) {
                if (values[i] < min) {
                    min = values[i]
                }
            }
            return min
        }
        @JvmStatic
        fun putJsonString(json: JsonBuilder, key: String, value: String) {
            // Assigning into content replaces any earlier value stored under the same key.
            json.content[key] = JsonElements.primitive(value)
        }
        @JvmStatic
        fun putJsonBoolean(json: JsonBuilder, key: String, value: Boolean?) {
            // A null value is stored as an explicit JsonNull entry rather than omitting the key.
            json.content[key] =  if (value == null) { JsonNull } else { JsonLiteral(value, false, null) }
        }
        @JvmStatic
        fun readText(reader: Reader): String {
            val writer = StringWriter()
            // Reads in 8192-char chunks until read returns -1; the reader is left open for the
            // caller to close.
            val buffer = CharArray(8192)
            var n: Int
            while (reader.read(buffer).also { n = it } >= 0) {
                writer.write(buffer, 0, n)
            }
            return writer.toString()
        }
        @JvmStatic
        fun logSlf4j(message: String) {
            // Writes straight to stderr with the "SLF4J: " prefix, without going through any
            // logging framework.
            System.err.println(SLF4J_PREFIX + message)
        }

        @JvmStatic
        fun logException(message: String, e: Throwable) {
            System.err.println(message)
            System.err.println("Reported exception:")
            // printStackTrace writes to stderr, so the message, header and trace all go to the
            // same stream in that order.
            e.printStackTrace()
        }
        @JvmStatic
        fun longHash(value: Long): Int {
            // Folds the high 32 bits into the low 32 bits; for example 0x0000000100000002 gives 1
            // xor 2 = 3.
            return (value xor (value ushr 32)).toInt()
        }

        private val SLF4J_PREFIX: String = "SLF4J: "
        @JvmStatic
        fun readNullableParcelable(parcel: Parcel, creator: Parcelable.Creator<*>): Any? {
            // Reads the presence flag written by writeNullableParcelable; any non-zero flag counts
            // as present, and the object must follow in the same Parcel.
            val isNotNull = parcel.readInt()
            return if (isNotNull != 0) {
                creator.createFromParcel(parcel)
            } else {
                null
            }
        }

        @JvmStatic
        fun writeNullableParcelable(parcel: Parcel, parcelable: Parcelable?, flags: Int) {
            // Writes a 1 or 0 flag before the object so the reader knows whether to call the
            // creator; read and write order must match.
            if (parcelable != null) {
                parcel.writeInt(1)
                parcelable.writeToParcel(parcel, flags)
            } else {
                parcel.writeInt(0)
            }
        }

        @JvmStatic
        fun runOnMainThread(r: Runnable) {
            // Even from the main thread, a zero delay queues r for a later loop pass rather than
            // running it inline; a new Handler is created on each call.
            Handler(Looper.getMainLooper()).postDelayed(r, 0)
        }

        // Sends without blocking when possible, otherwise blocks the calling thread until the change is sent.
        @JvmStatic
        fun handleVolumeChange(channel: SendChannel<VolumeSettingsChange>, volumeSettingsChange: VolumeSettingsChange) {
            // trySend fails when the buffer is full or the channel is closed; only then does the
            // caller's thread block in runBlocking.
            if (!channel.trySend(volumeSettingsChange).isFailure) {
                return
            }
            runBlocking(EmptyCoroutineContext) {
                // runCatching swallows the exception send throws on a closed channel, so the
                // change is dropped silently in that case.
                runCatching { channel.send(volumeSettingsChange) }
            }
        }
        @JvmStatic
        @Composable
        fun AsyncImage(
            model: Any?,
            modifier: Modifier,
            contentScale: ContentScale = ContentScale.Fit,
        ) {
            // Falls back to the shared image loader, creating it once if no loader is provided.
            val imageLoader = LocalImageLoader.local.current ?: run {
                val context = LocalContext.current
                // Double-checked locking: the unsynchronized read avoids the lock once a loader
                // exists, and the second read inside the lock stops two threads from each creating
                // one.
                ImageLoaders.instance ?: synchronized(ImageLoaders.lock) {
                    ImageLoaders.instance ?: run {
                        context.applicationContext
                        ImageLoaderFactory.create(context).also { ImageLoaders.instance = it }
                    }
                }
            }

            // The model, chosen loader, modifier and scale go to i0_2.a with centered alignment
            // and the default filter quality.
            i0_2.a(
                model, imageLoader,
                modifier,
                Alignment.Center,
                contentScale,
                DrawScope.DefaultFilterQuality)
        }

        @JvmStatic
        fun logDebug(response: Any?, tag: String, message: String) {
            val logTag = logTag(tag);
            if (Log.isLoggable(logTag, Log.DEBUG)) {
                // The message is used as a format string with response as its only argument, and
                // formatting happens only when DEBUG is enabled for the tag.
                Log.d(logTag, java.lang.String.format(message, response))
            }
        }
        @JvmStatic
        fun logError(tag: String, message: String, e: Exception?) {
            val logTag = logTag(tag)
            // e may be null, in which case only the message is logged.
            if (Log.isLoggable(logTag, Log.ERROR)) {
                Log.e(logTag, message, e)
            }
        }
        @JvmStatic
        fun parseProtocol(protocol: String): Protocol? {
            // Matching is exact and case-sensitive, so "HTTP/1.1" falls through to the else
            // branch.
            return if (protocol == "http/1.0") {
                Protocol.HTTP_1_0
            } else if (protocol == "http/1.1") {
                Protocol.HTTP_1_1
            } else if (protocol == "h2_prior_knowledge") {
                Protocol.H2_PRIOR_KNOWLEDGE
            } else if (protocol == "h2") {
                Protocol.HTTP_2
            } else if (protocol == "spdy/3.1") {
                Protocol.SPDY_3
            } else if (protocol == "quic") {
                Protocol.QUIC
            } else {
                // If unexpectedValue returns instead of throwing, an unknown protocol yields null.
                Preconditions.unexpectedValue("Unexpected protocol: $protocol")
                null
            }
        }

        @JvmStatic
        fun logTag(tag: String): String {
            // Before API 26 tags are cut to 23 characters; "TRuntime." takes 9, so only the first
            // 14 characters of tag remain.
            return if (Build.VERSION.SDK_INT < 26) {
                "TRuntime.$tag".take(23)
            } else {
                "TRuntime.$tag"
            }
        }

        @JvmStatic
        fun collectWithRetry(n: Int, scope: CoroutineScope, block: FlowSource): StateHolder {
            // Both counters start at n and sit in Ref.IntRef boxes, so the p0_2 block can read and
            // update them across invocations.
            val retryCount = Ref.IntRef().apply { element = n }
            val currentAttempt = Ref.IntRef().apply { element = n }

            val retryFlow = p0_2(currentAttempt, block, retryCount, null)
            val retryingFlow = FlowBuilders.fromBlock(retryFlow)
            // The resulting state holder starts with CountState(n) before the flow emits anything.
            val stateInFlow = FlowBuilders.stateIn(retryingFlow, scope, SubscriptionPolicy(Long.MAX_VALUE), CountState(n))

            return stateInFlow
        }

        @JvmStatic
        fun rangeEquals(
            segmentA: ByteArray,
            segmentAStart: Int,
            segmentB: ByteArray,
            segmentBStart: Int,
            bytesEqual: Int
        ): Boolean {
            // There is no bounds check: both ranges must lie inside their arrays, or indexing
            // throws. A bytesEqual of 0 returns true.
            for (i in 0 until bytesEqual) {
                if (segmentA[i + segmentAStart] != segmentB[i + segmentBStart]) return false
            }
            return true
        }

        @JvmStatic
        fun checkOffsetAndCount(
            size: Long,
            offset: Long,
            byteCount: Long,
        ) {
            // Infix or binds tighter than <, so (offset or byteCount) is negative when either
            // value is. For example, size 10, offset 4, byteCount 7 fails because 10 - 4 < 7;
            // offset 10 with byteCount 0 passes.
            if (offset or byteCount < 0L
                || offset > size
                || size - offset < byteCount
            ) {
                throw ArrayIndexOutOfBoundsException(
                    "size=$size offset=$offset byteCount=$byteCount"
                )
            }
        }

        @JvmStatic
        fun checkedAdd2(a: Int, b: Int): Int {
            // The sum is computed in Long and compared with its Int truncation; Int.MAX_VALUE + 1
            // gives 2147483648, which truncates to -2147483648, so it throws.
            val result = a.toLong() + b
            if (result != result.toInt().toLong()) {
                throw ArithmeticException("overflow: checkedAdd($a, $b)")
            }
            return result.toInt()
        }
        @JvmStatic
        fun mapAdResponse(
            response: d0_2,
        ): r0_2 {
            // Each nested part is mapped only when present, and a null part stays null. For the
            // response.h part, missing values fall back to "#FFFFFF00", "#FF888888", 12 and 9 in
            // that order.
            return r0_2(
                response.i?.a,
                response.b,
                response.c,
                response.a,
                response.d,
                response.i?.b,
                response.f?.let { bidResponse ->
                    u0_2(
                        bidResponse.a,
                        bidResponse.b,
                        bidResponse.c,
                        bidResponse.d,
                        bidResponse.e?.let(::mapSeatBid),
                        bidResponse.f,
                        bidResponse.g,
                    )
                },
                response.g?.let { clickConfig ->
                    s0_2(
                        clickConfig.a,
                        clickConfig.b,
                        clickConfig.c?.let(::mapSeatBid),
                    )
                },
                response.h?.let { visibleAdDefaults ->
                    w0_2(
                        visibleAdDefaults.a,
                        visibleAdDefaults.b ?: "#FFFFFF00",
                        visibleAdDefaults.c ?: "#FF888888",
                        visibleAdDefaults.d ?: 12,
                        visibleAdDefaults.e ?: 9,
                    )
                },
            )
        }
        @JvmStatic
        fun mapSeatBid(
            j0: j0_2,
        ): t0_2 {
            // A null list in j0.b becomes an empty list, so t0_2 always receives a non-null list.
            return t0_2(
                j0.a,
                j0.b?.map { destination ->
                    destination.a
                } ?: emptyList(),
            )
        }
        // Writes everything readable from the channel to [out] and returns the number of bytes copied.
        @JvmStatic
        suspend fun transferTo(
            channel: io.ktor.utils.io.t_2,
            out: OutputStream,
            limit: Long
        ): Long? {
            // A negative limit is reported through Preconditions.illegalArgument; if that call
            // returns, the method returns null without reading.
            if (limit < 0) {
                Preconditions.illegalArgument("Limit shouldn't be negative: $limit")
                return null
            }

            var packetCount = 0L

            // Repeats until channel.h() returns true; when the buffer from f() is empty, d(1) is
            // called before reading.
            while (!channel.h()) {
                if (channel.f().exhausted()) {
                    channel.d(1)
                }

                val buffer = channel.f()
                // The size is added before copying, so the returned count is the sum of buffer
                // sizes seen in each pass.
                packetCount += buffer.size

                val readBuffer = channel.f()
                var availableBytes = readBuffer.size

                BufferChecks.checkByteCount(readBuffer.size, availableBytes)

                while (availableBytes > 0L) {
                    if (readBuffer.exhausted()) {
                        Preconditions.endOfInput("Buffer is empty")
                        return null
                    }

                    val head = readBuffer.head!!
                    val buf = head.data
                    val bufferStart = head.pos
                    // Copies at most the rest of the current head segment, from pos to limit,
                    // capped by the bytes still owed for this pass.
                    val bytesToCopy = Math.min(availableBytes, (head.limit - bufferStart).toLong()).toInt()

                    out.write(buf, bufferStart, bytesToCopy)

                    availableBytes -= bytesToCopy
                    val bytesToSkip = bytesToCopy.toLong()

                    // A zero-length copy skips the checks and the skip, so the loop retries with
                    // the same head.
                    if (bytesToCopy == 0) {
                        continue
                    }

                    if (bytesToCopy < 0) {
                        Preconditions.illegalState("Returned negative read bytes count")
                        return null
                    }

                    if (bytesToCopy > head.size()) {
                        Preconditions.illegalState("Returned too many bytes")
                        return null
                    }

                    // Skipping after the write advances past the copied bytes, so the next pass
                    // sees the next segment.
                    readBuffer.skip(bytesToSkip)
                }
            }

            return packetCount
        }


        // Merges cached headers with network headers: 1xx warnings are dropped and
        // end-to-end headers from the network replace the cached ones.
        @JvmStatic
        fun combineHeaders(
            cachedHeaders: Headers,
            networkHeaders: Headers,
        ): Headers {
            // Cached entries that survive the filter are added first, followed by the selected
            // network entries, so the result keeps that order.
            val builder = HeadersBuilder()
            for (index in 0 until cachedHeaders.size()) {
                val fieldName = cachedHeaders.name(index)
                val value = cachedHeaders.value(index)
                // A cached entry is dropped if it is a Warning whose value starts with "1", or if
                // it is an end-to-end header (other than the three Content- headers) that the
                // network also sends. For example, cached ETag a with network ETag b keeps only b,
                // while cached Connection is always kept.
                if ((!"Warning".equals(fieldName, ignoreCase = true) || !value.startsWith("1"))
                    && ("Content-Length".equals(fieldName, ignoreCase = true)
                            || "Content-Encoding".equals(fieldName, ignoreCase = true)
                            || "Content-Type".equals(fieldName, ignoreCase = true)
                            || !isEndToEndHeader(fieldName)
                            || networkHeaders.get(fieldName) == null)
                ) {
                    builder.add(fieldName, value)
                }
            }
            for (index in 0 until networkHeaders.size()) {
                val fieldName = networkHeaders.name(index)
                // Network Content-Length, Content-Encoding and Content-Type are never taken, so
                // those three always come from the cache; network hop-by-hop headers are dropped.
                if (!"Content-Length".equals(fieldName, ignoreCase = true)
                    && !"Content-Encoding".equals(fieldName, ignoreCase = true)
                    && !"Content-Type".equals(fieldName, ignoreCase = true)
                    && isEndToEndHeader(fieldName)
                ) {
                    builder.add(fieldName, networkHeaders.value(index))
                }
            }
            return builder.build()
        }
        @JvmStatic
        fun isEndToEndHeader(
            value: String
        ): Boolean {
            // Case-insensitive check against eight hop-by-hop names; any other name, including an
            // empty one, counts as end-to-end.
            return !"Connection".equals(value, ignoreCase = true) && !"Keep-Alive".equals(value, ignoreCase = true) && !"Proxy-Authenticate".equals(value, ignoreCase = true) && !"Proxy-Authorization".equals(value, ignoreCase = true) && !"TE".equals(value, ignoreCase = true) && !"Trailers".equals(value, ignoreCase = true) && !"Transfer-Encoding".equals(value, ignoreCase = true) && !"Upgrade".equals(value, ignoreCase = true)
        }
        @JvmStatic
        fun contentLength(
            response: HttpResponse,
        ): Long? {
            // A missing header gives null, but a non-numeric value makes toLong throw
            // NumberFormatException.
            return response.headers().get("Content-Length")?.toLong();
        }

        @JvmStatic
        fun setContentType(
            builder: HttpRequestBuilder,
            type: ContentType,
        ): Unit {
            val headers = builder.headers
            val value = type.toString()
            // The value goes to validateValue before the existing list is touched.
            headers.validateValue(value)
            val values = headers.ensureListForKey("Content-Type")
            // Clearing before adding leaves exactly one Content-Type value, replacing any earlier
            // ones.
            values.clear()
            values.add(value)
        }
        @JvmStatic
        fun contentType(
            message: HttpMessage,
        ): ContentType? {
            // Null when the header is absent; otherwise the raw value goes to ContentTypes.parse.
            return message.headers().get("Content-Type")?.let { ContentTypes.parse(it) };
        }
        @JvmStatic
        fun forEachLine(reader: BufferedReader, action: (String) -> Unit) {
            // useLines closes the reader after the last line, even if action throws.
            reader.useLines { lines -> lines.forEach(action) }
        }
        @JvmStatic
        fun convertDuration(
            value: Double,
            sourceUnit: DurationScale,
            targetUnit: DurationScale,
        ): Double {
            // convert truncates, so the factor is non-zero only when the source unit is at least
            // as large as the target: 1.5 seconds becomes 1.5 × 1000 = 1500 milliseconds.
            val sourceInTargets = targetUnit.timeUnit.convert(1L, sourceUnit.timeUnit);
            if (sourceInTargets > 0L) {
                return value * sourceInTargets;
            }
            // When converting to a larger unit the factor above is 0, so this divides by the
            // reverse factor instead: 1500 milliseconds becomes 1500 / 1000 = 1.5 seconds.
            return value / sourceUnit.timeUnit.convert(1L, targetUnit.timeUnit);
        }
        @JvmStatic
        fun createVastAd(
            renderData: com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.a_2,
            urlHandler: y0_2,
            context: Context,
            clickStatManager: com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i_2,
            isSkippable: Boolean,
            allowCache: Boolean?,
            vastSkipDelaySec: Int,
            vastCloseDelaySec: Int,
            vastSkipTimeSec: Int,
            isRewarded: Boolean,
            isUseExternalBrowser: Boolean,
            inlineInstallHandler: j_2,
        ): m_2 {
            // The linear ad is always built from renderData.a; the other two kinds are built only
            // when their parts of renderData are non-null.
            val vastRenderData = renderData.a;
            val linearVastAd = f(
                vastRenderData, isSkippable, allowCache, vastSkipDelaySec,
                isRewarded, isUseExternalBrowser, context, clickStatManager, urlHandler, inlineInstallHandler
            );
            val vastLinearAd = v_2(linearVastAd);
            // vastCloseDelaySec sets this ad's show time, with negative values clamped to 0.
            val nonLinearVastAd = renderData.b?.let { nonLinearAd ->
                val timeToShowS = if (vastCloseDelaySec < 0) {
                    0
                } else {
                    vastCloseDelaySec
                };
                val it = g(
                    nonLinearAd, timeToShowS, context, clickStatManager, urlHandler, isSkippable,
                    inlineInstallHandler
                );
                t_2(it);
            };
            val companionVastAd = renderData.e?.let { companionAd ->
                val defaultCompanionTimeToHide = vastRenderData.g;
                // vastSkipTimeSec sets the companion show time, with negative values clamped to 0,
                // while the hide default comes from vastRenderData.g.
                val timeToShowS = if (vastSkipTimeSec < 0) {
                    0
                } else {
                    vastSkipTimeSec
                };
                val it = c(
                    companionAd, defaultCompanionTimeToHide, timeToShowS, context, clickStatManager, urlHandler, inlineInstallHandler
                )
                u_2(it);
            };
            // Absent parts are dropped, and the list keeps the order linear, non-linear,
            // companion.
            val vastAds = listOfNotNull<x>(vastLinearAd, nonLinearVastAd, companionVastAd);
            val impressionCallback = renderData.c;
            val defaultDurationMs = vastRenderData.f.n;
            val expireTimeoutMs = renderData.d;

            // The tracking data pairs the impression callback with the default duration and the
            // expiry timeout taken from renderData.
            return m_2(
                vastAds,
                TrackingData(impressionCallback, defaultDurationMs, expireTimeoutMs)
            );
        }

    }


    /**
     * These abstract members have no implementation in Utils, so any concrete subclass must
     * provide them; the companion helpers above can be used without an instance.
     */
    abstract val isReady: Boolean;
    abstract fun accepts(candidate: Candidate): Boolean;

    abstract fun selectItems(itemsToMatch: List<*>, selector: String): List<*>
}
