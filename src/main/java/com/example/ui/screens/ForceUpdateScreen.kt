package com.example.ui.screens

import androidx.compose.runtime.Composable
import com.example.model.AppVersionInfo

@Composable
fun ForceUpdateScreen(appVersionInfo: AppVersionInfo?) {}
