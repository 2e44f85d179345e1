package com.dalratia.app.pipeline.text.privatemodeproxy

import com.google.gson.Gson

import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import logging.Logger2

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class PrivateModeClient(
    val targetUrl: String = FIREBASE_URL,
    val authToken: String? = null
) {
    companion object {
        val FIREBASE_URL = "https://functions.example/proxy_request"

        fun createSecretId(): String = UUID.randomUUID().toString()

        // Always null, so requests without an explicit authToken fail
        suspend fun getFirebaseIdToken(): String? = null
    }

    private val httpClient = OkHttpClient()
    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()
    private val gson = Gson()
    
    private val payloadCipher = JsonFieldEncryptor(gson)

    // Secret and its id from the secret exchange
    private val secret: ByteArray
    private val secretId: String

    init {
        val exchangeResult = PrivateModeSetup.getExchangeResult()
        secret = exchangeResult.secret
        secretId = exchangeResult.secretId
    }
    
    /**
     * Sends an encrypted chat message to the proxy endpoint and returns the reply text.
     * Uses encryption with the credentials from the secret exchange.
     */
    suspend fun sendMessage(
        message: String,
        maxCompletionTokens: Int = 500,
        systemPrompt: String? = null
    ): String = withContext(Dispatchers.IO) {
        sendMessageImpl(message, maxCompletionTokens, systemPrompt)
    }
    
    private fun sendMessageImpl(
        message: String,
        maxCompletionTokens: Int = 500,
        systemPrompt: String? = null
    ): String {
        Logger2.debug("sendMessageImpl START")
        
        // Create a fresh cipher for each request
        val cipher = InferenceCipherSession(secret, secretId)
        
        // Fresh cache salt for this request
        val cacheSalt = JsonFieldEncryptor.generateRandomKey()
        
        // Build the chat messages
        val messagesList = mutableListOf<Message>()
        
        if (systemPrompt != null) {
            messagesList.add(Message("system", systemPrompt))
        }
        
        messagesList.add(Message("user", message))
        
        val messagesArray = messagesList.toList()
        
        // Create the chat request
        val chatRequest = ChatRequest(
            model = PrivatemodeNativeProxy.CHAT_MODEL,
            messages = messagesArray,
            maxCompletionTokens = maxCompletionTokens,
            cacheSalt = cacheSalt
        )
        
        val requestJson = gson.toJson(chatRequest)
        
        // Encrypt the request's fields
        val encryptedRequestBody = payloadCipher.encryptRequestFields(requestJson, cipher, PrivateModeFieldSets.REQUEST_FIELDS)
        
        // Compute cache shard key for cache isolation
        // The shard key is based on the messages array only, NOT the entire request
        val messagesJson = gson.toJson(chatRequest.messages)
        val shardKey = CacheKeyGenerator.buildCacheKey(cacheSalt, messagesJson)
        
        // Build OCSP policy header and MAC
        val policyBuilder = OcspPolicy.OcspPolicyBuilder(listOf(OcspPolicy.OcspStatus.GOOD))
        val policyHeader = policyBuilder.encode()
        val policyMac = policyBuilder.mac(secret)
        
        val requestBody = encryptedRequestBody.toRequestBody(jsonMediaType)

        // Use provided authToken if available, otherwise try to get from Firebase
        val finalToken = authToken
            ?: runBlocking { getFirebaseIdToken() }
            ?: throw RuntimeException("Firebase ID token is null")

        val request = Request.Builder()
            .url(targetUrl)
            .header("Authorization", "Bearer $finalToken")
            .header("Content-Type", "application/json")
            .header("Privatemode-Client", "App")
            .header("Privatemode-Version", "v1.35.0")
            .header("Privatemode-OS", "linux")
            .header("Privatemode-Architecture", "arm64")
            .header("Privatemode-Shard-Key", shardKey)
            .header(PrivateModeConstants.OCSP_POLICY_HEADER, policyHeader)
            .header(PrivateModeConstants.OCSP_POLICY_MAC_HEADER, policyMac)
            .header(PrivateModeConstants.SECRET_ID_HEADER, secretId)
            .header("X-Request-ID", "android_${UUID.randomUUID()}")
            .post(requestBody)
            .build()
        
        return try {
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    val errorBody = response.body?.string() ?: "No error message available"
                    Logger2.debug("Request failed with status ${response.code}")
                    throw RuntimeException("Request failed with status ${response.code}: $errorBody")
                }
                
                val responseBody = response.body?.string() ?: throw RuntimeException("Empty response body")
                
                // Reset the response counter before processing the response
                cipher.resetResponseCounter()
                
                // Decrypt the response's fields
                val decryptedResponse = payloadCipher.decryptResponseFields(responseBody, cipher, PrivateModeFieldSets.RESPONSE_FIELDS)
                
                // Parse decrypted response
                val chatResponse = gson.fromJson(decryptedResponse, ChatResponse::class.java)
                
                // Join the message content of all choices
                try {
                    val choices = gson.fromJson(chatResponse.choices, Array<Choice>::class.java)
                    choices.joinToString("\n") { it.message.content }
                } catch (e: Exception) {
                    Logger2.debug("Error parsing choices: ${e.message}")
                    throw RuntimeException("Failed to parse response: ${e.message}")
                }
            }
        } catch (e: Exception) {
            Logger2.debug("Error during API call: ${e.message}")
            throw e
        }
    }
}
