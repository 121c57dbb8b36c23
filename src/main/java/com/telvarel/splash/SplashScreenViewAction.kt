/*
 * Commands the splash view model sends its view: continue setup, open the main or home screen, or
 * report missing storage permission.
 */
package com.telvarel.splash

import com.telvarel.common.presentation.BaseViewAction

sealed interface SplashScreenViewAction : BaseViewAction {
    object PostCreateViewAction : SplashScreenViewAction
    object OpenMainScreenViewAction : SplashScreenViewAction
    object OpenHomeScreenViewAction : SplashScreenViewAction
    object MissingStoragePermissionViewAction : SplashScreenViewAction
}
