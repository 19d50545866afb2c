/*
 * Exposes the ConnectorService query and mutation RPCs to Kotlin coroutines, on top of the method
 * descriptors held by ConnectorServiceGrpc. Clients wrap a Channel in the stub and call its
 * suspending methods, each of which sends one request and suspends until the single response
 * arrives, using the stub's channel and call options. Servers subclass the base class, override
 * the suspend handlers, and register what bindService returns with a gRPC server. Both sides use
 * the same descriptors from ConnectorServiceGrpc.
 */
package google.firebase.dataconnect.proto

import google.firebase.dataconnect.proto.ConnectorServiceGrpc.getServiceDescriptor
import io.grpc.CallOptions
import io.grpc.CallOptions.DEFAULT
import io.grpc.Channel
import io.grpc.Metadata
import io.grpc.MethodDescriptor
import io.grpc.ServerServiceDefinition
import io.grpc.ServerServiceDefinition.builder
import io.grpc.ServiceDescriptor
import io.grpc.Status.UNIMPLEMENTED
import io.grpc.StatusException
import io.grpc.kotlin.AbstractCoroutineServerImpl
import io.grpc.kotlin.AbstractCoroutineStub
import io.grpc.kotlin.ClientCalls.unaryRpc
import io.grpc.kotlin.ServerCalls.unaryServerMethodDefinition
import io.grpc.kotlin.StubFor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Holder for Kotlin coroutine-based client and server APIs for
 * google.firebase.dataconnect.v1beta.ConnectorService.
 */
object ConnectorServiceGrpcKt {
  /**
   * Fully qualified service name, the same prefix used in the method names of the unimplemented
   * errors below.
   */
  const val SERVICE_NAME: String = "google.firebase.dataconnect.v1beta.ConnectorService"

  /**
   * Delegates to ConnectorServiceGrpc on every read rather than caching a copy here.
   */
  @JvmStatic
  val serviceDescriptor: ServiceDescriptor
    get() = ConnectorServiceGrpc.getServiceDescriptor()

  @JvmStatic
  val executeQueryMethod:
    MethodDescriptor<ExecuteQueryRequest, ExecuteQueryResponse>
    /**
     * The explicit JVM name gives Java callers the same getter name as the static accessor on
     * ConnectorServiceGrpc.
     */
    @JvmName("getExecuteQueryMethod")
    get() = ConnectorServiceGrpc.getExecuteQueryMethod()

  @JvmStatic
  val executeMutationMethod:
    MethodDescriptor<ExecuteMutationRequest, ExecuteMutationResponse>
    /**
     * Same JVM naming as the query descriptor, for the mutation method.
     */
    @JvmName("getExecuteMutationMethod")
    get() = ConnectorServiceGrpc.getExecuteMutationMethod()

  /**
   * A stub for issuing RPCs to a(n) google.firebase.dataconnect.v1beta.ConnectorService service as
   * suspending coroutines.
   */
  @StubFor(ConnectorServiceGrpc::class)
  class ConnectorServiceCoroutineStub @JvmOverloads constructor(
    channel: Channel,
    callOptions: CallOptions = DEFAULT
  ) : AbstractCoroutineStub<ConnectorServiceCoroutineStub>(channel, callOptions) {
    // AbstractCoroutineStub calls this when deriving a stub with changed call options, such as a
    // deadline, so it must return this concrete type to keep executeQuery and executeMutation
    // available.
    override fun build(channel: Channel, callOptions: CallOptions):
        ConnectorServiceCoroutineStub = ConnectorServiceCoroutineStub(channel, callOptions)

    /**
     * Executes a query.
     */
    suspend fun executeQuery(request: ExecuteQueryRequest, headers: Metadata = Metadata()):
        ExecuteQueryResponse = unaryRpc(
      channel,
      ConnectorServiceGrpc.getExecuteQueryMethod(),
      request,
      callOptions,
      headers
    )
    /**
     * Executes a mutation.
     */
    suspend fun executeMutation(request: ExecuteMutationRequest, headers: Metadata = Metadata()):
        ExecuteMutationResponse = unaryRpc(
      channel,
      ConnectorServiceGrpc.getExecuteMutationMethod(),
      request,
      callOptions,
      headers
    )  }

  /**
   * Skeletal implementation of the google.firebase.dataconnect.v1beta.ConnectorService service base
   * on Kotlin coroutines.
   */
  abstract class ConnectorServiceCoroutineImplBase(
    coroutineContext: CoroutineContext = EmptyCoroutineContext
  ) : AbstractCoroutineServerImpl(coroutineContext) {
    /**
     * Executes a query.
     */
    open suspend fun executeQuery(request: ExecuteQueryRequest): ExecuteQueryResponse = throw
        /**
         * Unless overridden, a call fails with an UNIMPLEMENTED status, which the client receives
         * as that gRPC status.
         */
        StatusException(UNIMPLEMENTED.withDescription("Method google.firebase.dataconnect.v1beta.ConnectorService.ExecuteQuery is unimplemented"))
    /**
     * Executes a mutation.
     */
    open suspend fun executeMutation(request: ExecuteMutationRequest): ExecuteMutationResponse =
        throw
        /**
         * Same default failure as executeQuery, naming the mutation method instead.
         */
        StatusException(UNIMPLEMENTED.withDescription("Method google.firebase.dataconnect.v1beta.ConnectorService.ExecuteMutation is unimplemented"))
    /**
     * Final so registration cannot change. Both handlers run in the context given to the
     * constructor. They are bound by method reference, so the subclass overrides are the code that
     * actually serves each call.
     */
    final override fun bindService(): ServerServiceDefinition =
        builder(getServiceDescriptor())
      .addMethod(unaryServerMethodDefinition(
      context = this.context,
      descriptor = ConnectorServiceGrpc.getExecuteQueryMethod(),
      implementation = ::executeQuery
    ))
      .addMethod(unaryServerMethodDefinition(
      context = this.context,
      descriptor = ConnectorServiceGrpc.getExecuteMutationMethod(),
      implementation = ::executeMutation
    ))
          .build()
  }
}
