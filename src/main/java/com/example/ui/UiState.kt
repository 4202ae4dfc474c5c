/*
 * Idle, Loading and Error are UiState<Nothing>, so covariance lets them stand in for any
 * UiState<T>.
 */
package com.example.ui

sealed class UiState<out T> {
    object Idle : UiState<Nothing>()
    object Loading : UiState<Nothing>()
    data class Success<T>(val data: T) : UiState<T>()
    data class Error(val message: String) : UiState<Nothing>()
}
