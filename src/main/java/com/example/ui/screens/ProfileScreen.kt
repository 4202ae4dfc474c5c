package com.example.ui.screens

import androidx.compose.runtime.Composable
import com.example.model.ClientUser

@Composable
fun ProfileScreen(currentUser: ClientUser?, onUpdateProfile: (String, String, String, String, String) -> Unit, onLogout: () -> Unit) {}
