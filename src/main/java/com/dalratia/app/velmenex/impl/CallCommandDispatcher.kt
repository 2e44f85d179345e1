package com.dalratia.app.velmenex.impl

import android.content.Intent
import android.os.RemoteException
import analytics.ContactList
import app.featureflags.ModeGate

/**
 * Диспатчер команд вызова
 */
class CallCommandDispatcher(
    private val binder: VelmeNexBridge
) {

    /**
     * Last normalized number from a set-number command; kept between dispatches.
     */
    private var dialedNumber: String? = null

    /** Разбирает `commandType` из `Intent` и выполняет команду. */
    fun dispatch(intent: Intent?) {

        // A missing intent, empty extras or an absent key all give CMD_UNKNOWN, which returns
        // before any binder call.
        val commandType = readCommandType(intent)
        if (commandType == CMD_UNKNOWN) return
        // Only RemoteException is caught. Other exceptions from the binder propagate to the
        // caller.
        try {
            when (commandType) {
                CMD_SET_NUMBER -> handleSetNumber(intent)
                CMD_CALL -> handleCallNumber(intent)
                CMD_HANG_UP -> handleHangUp()
                CMD_START_VOICE_NOTE,
                CMD_STOP_VOICE_NOTE -> handleVoiceNote(commandType)
                CMD_NOOP -> handleNoop()
                CMD_SET_NUMBER_EXTRA -> handleNumberExtra(intent)
                else -> Unit
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    /**
     * Извлекает `commandType` из `Intent`.
     *
     * Возвращает [CMD_UNKNOWN], когда `intent == null` или extras-`Intent` пуст/отсутствует.
     */
    private fun readCommandType(intent: Intent?): Int =
        intent?.extras?.takeUnless { it.isEmpty }
            ?.getInt(KEY_COMMAND_TYPE, CMD_UNKNOWN)
            ?: CMD_UNKNOWN

    /** Извлечение и нормализация `associated extra` из `Intent`.
     *
     */
    private fun readStringExtra(intent: Intent?, key: String): String? =
        intent?.extras?.takeUnless { it.isEmpty }
            ?.getString(key)
            ?.let { ContactList.normalizeNumber(it, null) }

    /**
     * Обработчик `CMD_SET_NUMBER_EXTRA`: принимает номер из `KEY_NUMBER` и вызывает `binder.processCall(number)`.
     *
     */
    private fun handleNumberExtra(intent: Intent?) {
        readStringExtra(intent, KEY_NUMBER)?.let { number ->
            dialedNumber = number
            binder.processCall(number)
        }
    }

    /** Обработчик `CMD_CALL`: принимает номер телефона и вызывает `binder.startRecording(number, 0L)`.
     *
     */
    private fun handleCallNumber(intent: Intent?) {
        // Unlike the set-number commands, this calls the binder even when the number is null.
        binder.startRecording(readStringExtra(intent, KEY_PHONE_NUMBER), 0L)
    }

    /** Обработчик `CMD_SET_NUMBER`: принимает номер телефона и вызывает `binder.processCall(number)`.
     *
     */
    private fun handleSetNumber(intent: Intent?) {
        readStringExtra(intent, KEY_PHONE_NUMBER)?.let { number ->
            dialedNumber = number
            binder.processCall(number)
        }
    }

    /**
     * Обработчик для `CMD_START_VOICE_NOTE` и `CMD_STOP_VOICE_NOTE`: проверяет
     * `ModeGate` и при разрешении вызывает `binder.captureVoiceNote()`.
     *
     */
    private fun handleVoiceNote(commandType: Int) {
        // Start and stop take this same path: both are gated by ModeGate and both call
        // captureVoiceNote().
        if (!ModeGate.isFeatureAvailable()) return
        binder.captureVoiceNote()
    }

    /** Обработчик `CMD_HANG_UP`: вызывает `binder.stopCapture()` (заметка звонка), затем `binder.getSession()`.
     *
     */
    private fun handleHangUp() {
        binder.stopCapture()
        binder.getSession()
    }

    /**
     * Нет операции для `CMD_NOOP`.
     *
     */
    private fun handleNoop() {}

    companion object {
        // Публичные ключи extras
        const val KEY_COMMAND_TYPE = "commandType"
        const val KEY_PHONE_NUMBER = "phoneNumber"
        const val KEY_NUMBER = "number"

        // Значения команд
        const val CMD_UNKNOWN = -1
        const val CMD_SET_NUMBER = 0
        const val CMD_CALL = 1
        const val CMD_HANG_UP = 2
        const val CMD_START_VOICE_NOTE = 5
        const val CMD_STOP_VOICE_NOTE = 6
        const val CMD_NOOP = 7
        /**
         * This command reads KEY_NUMBER, while CMD_SET_NUMBER reads KEY_PHONE_NUMBER.
         */
        const val CMD_SET_NUMBER_EXTRA = 1000
    }
}
