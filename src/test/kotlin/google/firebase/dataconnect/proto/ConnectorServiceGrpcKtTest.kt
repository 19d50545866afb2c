/*
 * Runs a ConnectorService coroutine implementation on an in-process gRPC server and calls it
 * through the coroutine stub over an in-process channel, so every request stays inside the JVM.
 * Each test calls serve first, which starts the server under this instance's name and returns a
 * stub on the shared channel. tearDown then shuts both down, so a test that skipped serve would
 * fail there on the unset server. Doubler answers queries by doubling the "count" variable, and
 * the tests check that answer, the UNIMPLEMENTED reply of a method it leaves alone, and a client
 * deadline.
 */
package google.firebase.dataconnect.proto

import com.google.protobuf.Struct
import com.google.protobuf.Value
import google.firebase.dataconnect.proto.ConnectorServiceGrpcKt.ConnectorServiceCoroutineImplBase
import google.firebase.dataconnect.proto.ConnectorServiceGrpcKt.ConnectorServiceCoroutineStub
import io.grpc.ManagedChannel
import io.grpc.Server
import io.grpc.Status
import io.grpc.StatusException
import io.grpc.inprocess.InProcessChannelBuilder
import io.grpc.inprocess.InProcessServerBuilder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test

class ConnectorServiceGrpcKtTest {
    /**
     * A unique name for each test instance, so the channel reaches only the server that this
     * instance starts.
     */
    private val serverName = InProcessServerBuilder.generateName()
    private lateinit var server: Server
    /**
     * Built before any server exists; the server is only needed once the first call is made.
     */
    private val channel: ManagedChannel = InProcessChannelBuilder.forName(serverName).build()

    private fun serve(service: ConnectorServiceCoroutineImplBase): ConnectorServiceCoroutineStub {
        server = InProcessServerBuilder.forName(serverName).addService(service).build().start()
        return ConnectorServiceCoroutineStub(channel)
    }

    @After
    fun tearDown() {
        channel.shutdownNow()
        server.shutdownNow()
    }

    private fun query(operation: String, count: Double) = ExecuteQueryRequest.newBuilder()
        .setName("connectors/songs")
        .setOperationName(operation)
        .setVariables(Struct.newBuilder().putFields("count", Value.newBuilder().setNumberValue(count).build()))
        .build()

    private class Doubler(private val pause: Long = 0) : ConnectorServiceCoroutineImplBase() {
        override suspend fun executeQuery(request: ExecuteQueryRequest): ExecuteQueryResponse {
            delay(pause)
            // getValue throws if "count" is absent, so every request here is built through query,
            // which sets it.
            val count = request.variables.fieldsMap.getValue("count").numberValue
            val data = Struct.newBuilder()
                .putFields(request.operationName, Value.newBuilder().setNumberValue(count * 2).build())
            return ExecuteQueryResponse.newBuilder().setData(data).build()
        }
    }

    @Test
    fun queryAnswerComputedByTheServerReachesTheCaller() = runBlocking {
        val stub = serve(Doubler())
        val answer = stub.executeQuery(query("ListSongs", 21.0))
        // A delta of 0.0 demands exact equality, which holds because doubling 21.0 is exact in
        // floating point.
        assertEquals(42.0, answer.data.fieldsMap.getValue("ListSongs").numberValue, 0.0)
    }

    @Test
    fun methodLeftAloneAnswersUnimplemented() = runBlocking {
        val stub = serve(Doubler())
        try {
            // Doubler does not override executeMutation, so the base implementation answers
            // UNIMPLEMENTED with a description that names the full v1beta method path.
            stub.executeMutation(ExecuteMutationRequest.newBuilder().setOperationName("AddSong").build())
            fail("expected UNIMPLEMENTED")
        } catch (e: StatusException) {
            assertEquals(Status.Code.UNIMPLEMENTED, e.status.code)
            assertEquals(
                "Method google.firebase.dataconnect.v1beta.ConnectorService.ExecuteMutation is unimplemented",
                e.status.description
            )
        }
    }

    @Test
    fun deadlineSetOnTheStubSurvivesTheCopy() = runBlocking {
        // withDeadlineAfter returns a new stub with a 100 ms deadline; the server's 5 000 ms pause
        // outlasts it, so the call must end in DEADLINE_EXCEEDED.
        val stub = serve(Doubler(pause = 5_000)).withDeadlineAfter(100, TimeUnit.MILLISECONDS)
        try {
            stub.executeQuery(query("Slow", 1.0))
            fail("expected DEADLINE_EXCEEDED")
        } catch (e: StatusException) {
            assertEquals(Status.Code.DEADLINE_EXCEEDED, e.status.code)
        }
    }
}
