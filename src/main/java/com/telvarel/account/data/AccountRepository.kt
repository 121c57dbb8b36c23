/*
 * Wraps the account endpoints (create, read, update, delete) in suspend calls that run the network
 * request on Dispatchers.IO and turn every outcome into an ApiResult. Each method follows the same
 * path. A 2xx response becomes Success with its possibly null body. Any other status goes to
 * handleHttpStatusCode. A thrown HttpException is handled the same way, an IOException becomes
 * ConnectionFailure, any other throwable becomes GenericFailure, and cancellation is rethrown.
 * read also maps the body to a domain Profile, and readSync exposes it to blocking callers.
 */
package com.telvarel.account.data

import com.telvarel.OpenUDID
import com.telvarel.account.domain.Profile
import com.telvarel.account.presentation.SignupUserInput
import com.telvarel.account.presentation.UpdateUserInput
import com.telvarel.remoteconfig.RemoteConfigHandler
import com.ixvabex.foundations.data.ApiRepository
import com.ixvabex.foundations.data.ApiResult
import java.io.IOException
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import retrofit2.HttpException

class AccountRepository @Inject constructor(
	private val readAccountApiDatasource: ReadAccountApiDatasource,
	private val remoteConfigHandler: RemoteConfigHandler,
	private val createAccountApiDatasource: CreateAccountApiDatasource,
	private val updateAccountApiDataSource: UpdateAccountApiDataSource,
	private val deleteAccountApiDatasource: DeleteAccountApiDatasource
) : ApiRepository() {
	/**
	 * Creates a new user account from the signup input.
	 */
	suspend fun create(input: SignupUserInput): ApiResult<Unit?> {
		// Every throwable is caught here; a CancellationException is rethrown so that a cancelled
		// caller stays cancelled.
		return try {
			logger.i("Calling the API...")
			// The client id and secret are read from the remote config at call time. The language
			// is the default Locale's language code, e.g. "fr" for fr_FR, and the newsletter flag
			// is sent as 1 or 0 through toApi.
			val response = withContext(Dispatchers.IO) {
				createAccountApiDatasource.post(
					apiClientId = remoteConfigHandler.remoteConfig.apiClientId,
					apiClientSecret = remoteConfigHandler.remoteConfig.apiClientSecret,
					firstName = input.firstName,
					lastName = input.lastName,
					email = input.email,
					password = input.password,
					deviceId = OpenUDID.getTelvarelUDID(),
					language = Locale.getDefault().language,
					consent = input.newsletterOptin.toApi()
				)
			}
			// isSuccessful covers 2xx codes only. body() can be null, e.g. for an empty response,
			// hence the nullable payload type.
			if (response.isSuccessful) {
				ApiResult.Success(response.body())
			} else {
				val code = response.code()
				// orEmpty turns a missing error body into "", so this path always passes a
				// non-null message, while the HttpException path below may pass null.
				val message = response.errorBody()?.string().orEmpty()
				logger.w("Error on safe API call.\n\tCode: $code.\n\tMessage: $message")
				val errorType: ApiResult.Failure = handleHttpStatusCode(
					code,
					message
				)
				errorType
			}
		} catch (e: Throwable) {
			logger.w("Error on safe API call: $e")
			// CancellationException is checked first so it is never swallowed by the generic
			// branches.
			when (e) {
				is CancellationException -> throw e
				is HttpException -> {
					val code = e.code()
					val message = e.response()?.errorBody()?.string()
					// take(800) only shortens the log line; the full message still goes to
					// handleHttpStatusCode.
					logger.w("Code ${code}. ${message?.take(800)}")
					handleHttpStatusCode(code, message)
				}
				is IOException -> {
					logger.d("Connection Error")
					return ApiResult.ConnectionFailure(message = e.message ?: "Connection error")
				}
				else -> {
					logger.e("Error while calling the IPH API: ${e.stackTraceToString()}")
					return ApiResult.GenericFailure(message = e.message ?: "Unknown error")
				}
			}
		}
	}
	/**
	 * Same request and error handling as create. The trailing map turns the ProfileApi body into a
	 * Profile, and a null body stays null.
	 */
	suspend fun read(): ApiResult<Profile?> {
		return try {
			logger.i("Calling the API...")
			val response = withContext(Dispatchers.IO) {
				readAccountApiDatasource.read()
			}
			if (response.isSuccessful) {
				ApiResult.Success(response.body())
			} else {
				val code = response.code()
				val message = response.errorBody()?.string().orEmpty()
				logger.w("Error on safe API call.\n\tCode: $code.\n\tMessage: $message")
				val errorType: ApiResult.Failure = handleHttpStatusCode(
					code,
					message
				)
				errorType
			}
		} catch (e: Throwable) {
			logger.w("Error on safe API call: $e")
			when (e) {
				is CancellationException -> throw e
				is HttpException -> {
					val code = e.code()
					val message = e.response()?.errorBody()?.string()
					logger.w("Code ${code}. ${message?.take(800)}")
					handleHttpStatusCode(code, message)
				}
				is IOException -> {
					logger.d("Connection Error")
					ApiResult.ConnectionFailure(message = e.message ?: "Connection error")
				}
				else -> {
					logger.e("Error while calling the IPH API: ${e.stackTraceToString()}")
					ApiResult.GenericFailure(message = e.message ?: "Unknown error")
				}
			}
		}.map { it?.toDomain() }
	}
	/**
	 * runBlocking blocks the calling thread until read completes. Any failure and a successful
	 * empty body both yield null, so callers cannot tell these cases apart.
	 */
	fun readSync() = runBlocking {
		(read() as? ApiResult.Success)?.value
	}
	/**
	 * Sends only the first name, last name and email to the update datasource; the rest of the
	 * error handling matches create.
	 */
	suspend fun update(userInfo: UpdateUserInput): ApiResult<Unit?> {
		return try {
			logger.i("Calling the API...")
			val response = withContext(Dispatchers.IO) {
				updateAccountApiDataSource.put(
					firstName = userInfo.firstName,
					lastName = userInfo.lastName,
					email = userInfo.email
				)
			}
			if (response.isSuccessful) {
				ApiResult.Success(response.body())
			} else {
				val code = response.code()
				val message = response.errorBody()?.string().orEmpty()
				logger.w("Error on safe API call.\n\tCode: $code.\n\tMessage: $message")
				val errorType: ApiResult.Failure = handleHttpStatusCode(
					code,
					message
				)
				errorType
			}
		} catch (e: Throwable) {
			logger.w("Error on safe API call: $e")
			when (e) {
				is CancellationException -> throw e
				is HttpException -> {
					val code = e.code()
					val message = e.response()?.errorBody()?.string()
					logger.w("Code ${code}. ${message?.take(800)}")
					handleHttpStatusCode(code, message)
				}
				is IOException -> {
					logger.d("Connection Error")
					ApiResult.ConnectionFailure(message = e.message ?: "Connection error")
				}
				else -> {
					logger.e("Error while calling the IPH API: ${e.stackTraceToString()}")
					ApiResult.GenericFailure(message = e.message ?: "Unknown error")
				}
			}
		}
	}
	/**
	 * The datasource call issues the HTTP DELETE. A success carries the Unit body, or null if the
	 * body is empty.
	 */
	suspend fun delete(): ApiResult<Unit?> {
		return try {
			logger.i("Calling the API...")
			val response = withContext(Dispatchers.IO) {
				logger.i("Deleting the user account...")
				deleteAccountApiDatasource.post()
			}
			if (response.isSuccessful) {
				ApiResult.Success(response.body())
			} else {
				val code = response.code()
				val message = response.errorBody()?.string().orEmpty()
				logger.w("Error on safe API call.\n\tCode: $code.\n\tMessage: $message")
				val errorType: ApiResult.Failure = handleHttpStatusCode(
					code,
					message
				)
				errorType
			}
		} catch (e: Throwable) {
			logger.w("Error on safe API call: $e")
			when (e) {
				is CancellationException -> throw e
				is HttpException -> {
					val code = e.code()
					val message = e.response()?.errorBody()?.string()
					logger.w("Code ${code}. ${message?.take(800)}")
					handleHttpStatusCode(code, message)
				}
				is IOException -> {
					logger.d("Connection Error")
					ApiResult.ConnectionFailure(message = e.message ?: "Connection error")
				}
				else -> {
					logger.e("Error while calling the IPH API: ${e.stackTraceToString()}")
					ApiResult.GenericFailure(message = e.message ?: "Unknown error")
				}
			}
		}
	}
}

/**
 * Maps true to 1 and false to 0, the form in which create sends the newsletter consent.
 */
fun Boolean.toApi() = if (this) 1 else 0
