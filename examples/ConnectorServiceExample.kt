// Example: serves ConnectorService in process with a small ConnectorServiceCoroutineImplBase that
// answers ExecuteQuery from the request, calls it through ConnectorServiceCoroutineStub, then calls
// ExecuteMutation, which the server leaves unimplemented.
package google.firebase.dataconnect.proto.example

import com.google.protobuf.Struct
import com.google.protobuf.Value
import google.firebase.dataconnect.proto.ConnectorServiceGrpcKt.ConnectorServiceCoroutineImplBase
import google.firebase.dataconnect.proto.ConnectorServiceGrpcKt.ConnectorServiceCoroutineStub
import google.firebase.dataconnect.proto.ExecuteMutationRequest
import google.firebase.dataconnect.proto.ExecuteQueryRequest
import google.firebase.dataconnect.proto.ExecuteQueryResponse
import io.grpc.StatusException
import io.grpc.inprocess.InProcessChannelBuilder
import io.grpc.inprocess.InProcessServerBuilder
import kotlinx.coroutines.runBlocking

/** Answers a query with a greeting for its "name" variable and the operation it ran. */
class GreetingConnector : ConnectorServiceCoroutineImplBase() {
    /**
     * Builds the reply from the request alone, with nothing kept between calls, so the same
     * variables always give the same two-field data.
     */
    override suspend fun executeQuery(request: ExecuteQueryRequest): ExecuteQueryResponse {
        // With variables {name: "QekoKTV"} this yields "Hello, QekoKTV". With no "name" key the
        // map lookup is null and the greeting becomes "Hello, world".
        val who = request.variables.fieldsMap["name"]?.stringValue ?: "world"
        val data = Struct.newBuilder()
            .putFields("operation", Value.newBuilder().setStringValue(request.operationName).build())
            .putFields("greeting", Value.newBuilder().setStringValue("Hello, $who").build())
        // This uses the protobuf setter overload that takes a builder and builds it, so the
        // response carries both fields.
        return ExecuteQueryResponse.newBuilder().setData(data).build()
    }
}

/**
 * runBlocking lets main call the suspending stub methods and makes main wait until both calls have
 * returned before the shutdown lines run.
 */
fun main() = runBlocking {
    // The generated unique name ties the in-process server and channel together without opening
    // any network port.
    val serverName = InProcessServerBuilder.generateName()
    val server = InProcessServerBuilder.forName(serverName).addService(GreetingConnector()).build().start()
    // The channel must be built with the same name as the server, or its calls cannot reach the
    // service.
    val channel = InProcessChannelBuilder.forName(serverName).build()
    val stub = ConnectorServiceCoroutineStub(channel)
    val variables = Struct.newBuilder().putFields("name", Value.newBuilder().setStringValue("QekoKTV").build())
    val query = ExecuteQueryRequest.newBuilder()
        .setName("projects/demo/locations/local/services/ktv/connectors/songs")
        .setOperationName("ListSongs")
        .setVariables(variables)
        .build()
    // The printed data holds operation "ListSongs" and greeting "Hello, QekoKTV".
    println("ExecuteQuery: " + stub.executeQuery(query).data)
    // GreetingConnector overrides only executeQuery, so the base class answers this call with an
    // UNIMPLEMENTED status, which the coroutine stub throws as StatusException.
    try {
        stub.executeMutation(ExecuteMutationRequest.newBuilder().setOperationName("AddSong").build())
    } catch (e: StatusException) {
        println("ExecuteMutation: " + e.status)
    }
    // The channel is shut down before the server. shutdownNow cancels anything still in flight
    // instead of waiting for it.
    channel.shutdownNow()
    server.shutdownNow()
    // Unit makes the runBlocking block, and so main, return Unit rather than the Server returned
    // by the last call.
    Unit
}
