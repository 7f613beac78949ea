// SuspendLambda lives in the standard library as an internal class.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.dec

import android.graphics.drawable.Drawable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.layout.ContentScale
import branching.BranchChecks
import channels.RenderResultItem
import checks.Preconditions
import com.moloco.sdk.internal.publisher.FlowCollectorAdapter
import com.moloco.sdk.internal.publisher.PainterTarget
import com.moloco.sdk.internal.publisher.RetryPolicy
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.RendererError
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.staticrenderer.StaticRenderer
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.renderer.ForwardingCollector
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.LinearRenderEvent
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.LinearRenderer
import com.belrenor.reporting.ErrorReporter
import coroutines.CoroutineHelpers
import coroutines.JobKey
import coroutines.JobRef
import engine.ClientEngine
import flow.ErrorRecovery
import flow.FlowEmitter
import flow.FlowSink
import flow.RenderState
import http.ClientClosedException
import http.HeaderUtils
import http.TimeMark
import http.TimeoutOptions
import httpfetch.HttpFetcher
import httprequest.PreparedRequest
import httprequest.RequestBuilder
import imageloader.ImageLoaderService
import imageloading.ImageLoadRequest
import imagepainter.PainterErrorState
import imagepainter.PainterSizeResolver
import imagepainter.PainterSuccessState
import imagepainter.RenderViewModel
import imagerequest.LoadFailure
import imagerequest.LoadRequest
import imagerequest.LoadSuccess
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.a0_2
import response.FetchResponse
import streams.ChannelOperator
import streams.ChannelSource
import streams.EventFlow
import timeout.RequestTimeouts
import webclient.WebClient

// Several suspend lambdas share this class; [kind] selects which body runs.
class RenderSuspendLambda : SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * Resume point of the state machine. 0 means the body has not started, and 1 means it is
     * parked at its one suspending call. In every kind, any other value takes the failure branch
     * that calls Preconditions.fail.
     */
    @JvmField
    var label: Int = 0

    /**
     * Set once at construction. It picks both the instance that create builds and the body that
     * invokeSuspend runs. Values 0 to 9 have their own branches, and any other value runs the last
     * branch.
     */
    @JvmField
    val kind: Int

    // First captured value, or the lambda's argument for kinds 7 and above.
    @JvmField
    var receiver: Any? = null

    /**
     * Holds the per-kind input: the event for kinds 0 and 2, the callback for 1, the state for 3's
     * collector, the URL for 4, the view model for 5, the request for 6, and the flow, source,
     * operator or sink for 7 and above.
     */
    @JvmField
    val captured: Any?

    constructor(receiver: Any?, captured: Any?, completion: Continuation<*>?, kind: Int) :
        super(2, completion as Continuation<Any?>?) {
        // Kinds 0 to 4 and 6 are built with this constructor, so each new instance from create
        // carries the same receiver and captured value as the template.
        this.kind = kind
        this.receiver = receiver
        this.captured = captured
    }

    constructor(captured: Any?, completion: Continuation<*>?, kind: Int) :
        super(2, completion as Continuation<Any?>?) {
        // Kinds 5, 7, 8, 9 and 10 are built with this constructor. Here receiver starts as null,
        // and either create sets it from the argument or kind 5 fills it before suspending.
        this.kind = kind
        this.captured = captured
    }

    /**
     * Each start gets a new instance with label 0, so no state from an earlier run leaks in. Kinds
     * 0 to 6 ignore value. Kinds 7 and above store value as receiver, so a kind 9 lambda invoked
     * with a FlowSink works on that sink.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        when (kind) {
            0 -> return RenderSuspendLambda(receiver, captured, completion, 0) as Continuation<Unit>
            1 -> return RenderSuspendLambda(receiver, captured, completion, 1) as Continuation<Unit>
            2 -> return RenderSuspendLambda(receiver, captured, completion, 2) as Continuation<Unit>
            3 -> return RenderSuspendLambda(receiver, captured, completion, 3) as Continuation<Unit>
            4 -> return RenderSuspendLambda(receiver, captured, completion, 4) as Continuation<Unit>
            // Kind 5 does not copy receiver, because its body reads the view model from captured
            // and writes receiver itself.
            5 -> return RenderSuspendLambda(captured, completion, 5) as Continuation<Unit>
            6 -> return RenderSuspendLambda(receiver, captured, completion, 6) as Continuation<Unit>
            7 -> {
                val lambda = RenderSuspendLambda(captured, completion, 7)
                lambda.receiver = value
                return lambda as Continuation<Unit>
            }
            8 -> {
                val lambda = RenderSuspendLambda(captured, completion, 8)
                lambda.receiver = value
                return lambda as Continuation<Unit>
            }
            9 -> {
                val lambda = RenderSuspendLambda(captured, completion, 9)
                lambda.receiver = value
                return lambda as Continuation<Unit>
            }
            else -> {
                // Any kind outside 0 to 9 becomes 10. Its body emits the argument into the
                // captured sink.
                val lambda = RenderSuspendLambda(captured, completion, 10)
                lambda.receiver = value
                return lambda as Continuation<Unit>
            }
        }
    }

    /**
     * p1 is the lambda's argument and p2 its continuation. The first step runs directly on a new
     * instance with a success Unit result, and its return value is either the body's result or
     * COROUTINE_SUSPENDED.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            7 -> {
                // This body never completes normally.
                (create(p1, p2 as Continuation<*>) as RenderSuspendLambda).invokeSuspend(Result.success(Unit))
                // The caller sees suspension whatever the first step returned. Kind 7's first step
                // already returns COROUTINE_SUSPENDED in every case.
                return COROUTINE_SUSPENDED
            }
            else -> return (create(p1, p2 as Continuation<*>) as RenderSuspendLambda).invokeSuspend(Result.success(Unit))
        }
    }

    /**
     * Each kind is a two-step machine. With label 0 it does its work up to one suspending call,
     * having set label to 1 before the call, so a later resume enters the label-1 branch. That
     * branch unwraps result, rethrowing any failure, and then finishes.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (kind) {
            0 -> {
                // Starts as Unit, so if emit returns without suspending, the lambda completes at
                // once with Unit.
                var outcome: Any? = Unit
                if (label != 0) {
                    if (label == 1) {
                        // On resume, a failure thrown by emit surfaces here. Otherwise the body
                        // ends with Unit.
                        result.getOrThrow()
                    } else {
                        Preconditions.fail("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    // invoke always passes a success result, so this only throws when the first
                    // step is resumed with a failure some other way.
                    result.getOrThrow()
                    val flow = (receiver as DecViewModel).flow
                    val event = captured as DecEvent
                    // Set before the call because emit may later resume this same continuation,
                    // which must then land in the label-1 branch rather than run emit again.
                    label = 1
                    if (flow.emit(event, this) == COROUTINE_SUSPENDED) {
                        outcome = COROUTINE_SUSPENDED
                    }
                }
                return outcome
            }
            1 -> {
                val value: Any?
                if (label != 0) {
                    if (label != 1) {
                        Preconditions.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    value = result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val unrecoverableError = (receiver as StaticRenderer).unrecoverableError
                    val policy = RetryPolicy(2, 10, null)
                    label = 1
                    // Suspends until recover yields either a RendererError or null, using the
                    // unrecoverable error from the StaticRenderer and a policy built from 2, 10
                    // and null.
                    value = ErrorRecovery.recover(unrecoverableError, policy, this)
                    if (value == COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                // If recover produces an error, the captured callback receives it. If it produces
                // null, no callback runs. Both paths return Unit.
                val error = value as RendererError?
                if (error != null) {
                    (captured as Function1<RendererError, Any?>).invoke(error)
                }
                return Unit
            }
            2 -> {
                var outcome: Any? = Unit
                if (label != 0) {
                    if (label == 1) {
                        result.getOrThrow()
                    } else {
                        Preconditions.fail("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    result.getOrThrow()
                    // Same shape as kind 0, but it emits a LinearRenderEvent into the
                    // LinearRenderer's flow.
                    val flow = (receiver as LinearRenderer).flow
                    val event = captured as LinearRenderEvent
                    label = 1
                    if (flow.emit(event, this) == COROUTINE_SUSPENDED) {
                        outcome = COROUTINE_SUSPENDED
                    }
                }
                return outcome
            }
            3 -> {
                var outcome: Any? = Unit
                if (label != 0) {
                    if (label == 1) {
                        result.getOrThrow()
                    } else {
                        Preconditions.fail("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    result.getOrThrow()
                    val state = receiver as MutableState<*>
                    // snapshotFlow reads state.value in a snapshot and emits again whenever that
                    // read changes. It never completes on its own, so collect here ends only by
                    // cancellation or by a failure.
                    val snapshots = snapshotFlow { state.value }
                    val collector = FlowCollectorAdapter(captured as RenderState, 8)
                    label = 1
                    if (snapshots.collect(collector, this) == COROUTINE_SUSPENDED) {
                        outcome = COROUTINE_SUSPENDED
                    }
                }
                return outcome
            }
            4 -> {
                val value: Any?
                if (label != 0) {
                    if (label != 1) {
                        Preconditions.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    value = result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val client = receiver as WebClient
                    val url = captured as String
                    // The request is built with the URL header, a timeout value of 5000 and the
                    // default timeout options, and only then is it handed to the fetcher with the
                    // client.
                    val builder = RequestBuilder()
                    HeaderUtils.setUrl(builder.headers, url)
                    RequestTimeouts.apply(builder, 5000L)
                    builder.set(TimeoutOptions.DEFAULT)
                    val fetcher = HttpFetcher(builder, client)
                    label = 1
                    value = fetcher.fetch(this)
                    if (value == COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                // True when the status lies in [RANGE_START, RANGE_END).
                val status = (value as FetchResponse).status()
                var inRange = false
                val code = status.code
                // Subtracting first and comparing with zero checks code >= start and code < end.
                // With start and end codes of 10 and 20, a status of 10 gives true and a status of
                // 20 gives false.
                if (code - TimeMark.RANGE_START.code >= 0) {
                    if (code - TimeMark.RANGE_END.code < 0) {
                        inRange = true
                    }
                }
                return inRange
            }
            5 -> {
                // On the first step the view model comes from captured. It is stored into receiver
                // before suspending so that the resumed step, which cannot see this local, reads
                // it back.
                var viewModel = captured as RenderViewModel
                val value: Any?
                if (label != 0) {
                    if (label != 1) {
                        Preconditions.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    viewModel = receiver as RenderViewModel
                    value = result.getOrThrow()
                } else {
                    result.getOrThrow()
                    // The loader and the request are read from the view model's state holders at
                    // the moment the body starts. Later changes to them do not affect this load.
                    val loader = viewModel.state.value as ImageLoaderService
                    val request = viewModel.request.value as LoadRequest
                    val builder = LoadRequest.newBuilder(request)
                    // The listener, a PainterTarget over the view model, receives events.
                    // Placeholder and error are cleared and fallback is zeroed on the new builder.
                    builder.listener = PainterTarget(viewModel, 2)
                    builder.placeholder = null
                    builder.error = null
                    builder.fallback = 0
                    val target = request.target
                    // The size resolver is installed only when the request's target has no start
                    // of its own. The three resets are repeated on this path too.
                    if (target.start == null) {
                        builder.start = PainterSizeResolver(viewModel)
                        builder.placeholder = null
                        builder.error = null
                        builder.fallback = 0
                    }
                    // Scale is chosen only when target.state is 0. ContentScale.Fit or
                    // ContentScale.Inside gives 2, and any other scale, such as ContentScale.Crop,
                    // gives 1.
                    if (target.state == 0) {
                        val contentScale = viewModel.contentScale
                        builder.scale = if (contentScale == ContentScale.Fit || contentScale == ContentScale.Inside) 2 else 1
                    }
                    // Transition becomes 2 for every target type except 1, which keeps the
                    // builder's value.
                    if (target.type != 1) {
                        builder.transition = 2
                    }
                    val built = builder.build()
                    receiver = viewModel
                    label = 1
                    // Suspends until the ImageLoadRequest, run through CoroutineHelpers.withScope
                    // with the built request and the loader, yields its result.
                    value = CoroutineHelpers.withScope(ImageLoadRequest(built, loader, null, 16), this)
                    if (value == COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                // A LoadSuccess becomes a PainterSuccessState with the converted drawable. A
                // LoadFailure becomes a PainterErrorState, whose painter is null when the failure
                // has no drawable. Any other type goes to BranchChecks.noMatch.
                if (value is LoadSuccess) {
                    return PainterSuccessState(viewModel.convert(value.drawable), value)
                }
                if (value is LoadFailure) {
                    val drawable: Drawable? = value.drawable
                    return PainterErrorState(if (drawable != null) viewModel.convert(drawable) else null, value)
                }
                BranchChecks.noMatch()
                return null
            }
            6 -> {
                val engine = receiver as ClientEngine
                var value: Any?
                if (label != 0) {
                    if (label == 1) {
                        value = result.getOrThrow()
                    } else {
                        Preconditions.fail("call to 'resume' before 'invoke' with coroutine")
                        value = null
                    }
                } else {
                    result.getOrThrow()
                    // The job is looked up in the engine's own coroutine context.
                    val job = engine.coroutineContext.get(JobKey.INSTANCE) as JobRef?
                    // A missing job counts as closed.
                    if (if (job != null) !job.isActive else true) {
                        // The exception is thrown before label is set, so the request is never
                        // executed and the failure propagates from the first step.
                        throw ClientClosedException("Client already closed", 3)
                    }
                    val request = captured as PreparedRequest
                    label = 1
                    // The value is returned unchecked. It is COROUTINE_SUSPENDED when execute
                    // suspends, and the resumed step returns the result passed in.
                    value = engine.execute(request, this)
                }
                return value
            }
            7 -> {
                // Starts as COROUTINE_SUSPENDED, and the first step never changes it, so the first
                // step reports suspension whatever collect returns.
                var outcome: Any? = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        Preconditions.fail("call to 'resume' before 'invoke' with coroutine")
                    } else {
                        result.getOrThrow()
                        // A successful resume calls ErrorReporter.report and then returns null. A
                        // failed result rethrows before the report.
                        ErrorReporter.report()
                    }
                    outcome = null
                } else {
                    result.getOrThrow()
                    val sink = receiver as FlowSink
                    val ref = a0_2()
                    val flow: FlowEmitter = captured as EventFlow
                    // The collector is built from 5, a fresh a0_2 and the sink from the lambda's
                    // argument, then the captured flow is collected into it.
                    val collector = ForwardingCollector(5, ref, sink)
                    label = 1
                    flow.collect(collector, this)
                }
                return outcome
            }
            8 -> {
                var outcome: Any? = Unit
                if (label != 0) {
                    if (label == 1) {
                        result.getOrThrow()
                    } else {
                        Preconditions.fail("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    result.getOrThrow()
                    val scope = receiver as RenderResultItem
                    val source = captured as ChannelSource
                    label = 1
                    // The lambda's argument, the RenderResultItem, is passed to the captured
                    // source's sendTo. The body completes with Unit unless sendTo suspends.
                    if (source.sendTo(scope, this) == COROUTINE_SUSPENDED) {
                        outcome = COROUTINE_SUSPENDED
                    }
                }
                return outcome
            }
            9 -> {
                var outcome: Any? = Unit
                if (label != 0) {
                    if (label == 1) {
                        result.getOrThrow()
                    } else {
                        Preconditions.fail("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    result.getOrThrow()
                    val sink = receiver as FlowSink
                    val operator = captured as ChannelOperator
                    label = 1
                    // The captured operator collects into the sink given as the lambda's argument.
                    // A failure from it surfaces in the label-1 branch on resume.
                    if (operator.collectInto(sink, this) == COROUTINE_SUSPENDED) {
                        outcome = COROUTINE_SUSPENDED
                    }
                }
                return outcome
            }
            else -> {
                var outcome: Any? = Unit
                if (label != 0) {
                    if (label == 1) {
                        result.getOrThrow()
                    } else {
                        Preconditions.fail("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    result.getOrThrow()
                    val item = receiver
                    val sink = captured as FlowSink
                    label = 1
                    // Emits the lambda's own argument into the captured sink, so invoking this
                    // lambda with x emits exactly x once.
                    if (sink.emit(item, this) == COROUTINE_SUSPENDED) {
                        outcome = COROUTINE_SUSPENDED
                    }
                }
                return outcome
            }
        }
    }
}
