/*
 * Hosts the login and change-number screens and walks through the phone-code flow: type the
 * number, request the code, then enter and verify it. After the request the test reads the real
 * code from PhoneAuthProvider.lastCode. It then checks the outcome on screen, in SessionManager,
 * in the view model and in the stub server's registrations.
 */
package com.lanbeza.appgschat

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.google.firebase.auth.PhoneAuthProvider
import com.lanbeza.appgschat.Telefonos.Companion.esperar
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sign-in and change of number with the phone code, screens hosted as the routes call them. */
@RunWith(RobolectricTestRunner::class)
class LoginScreensTest {
    private val t = Telefonos()
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    @After fun cerrar() = t.cerrar()

    /**
     * Types the ten-digit number into the Teléfono field and requests a code for it.
     */
    private fun pedirCodigo(numero: String) {
        compose.onNodeWithText("Teléfono").performTextInput(numero)
        compose.onNodeWithText("Enviar código").performClick()
    }

    /**
     * Uses replacement rather than input, so a second attempt overwrites the earlier code instead
     * of adding to it; waitForIdle lets the result recompose before the assertions.
     */
    private fun verificar(codigo: String) {
        compose.onNodeWithText("Código de 6 dígitos").performTextReplacement(codigo)
        compose.onNodeWithText("Verificar").performClick()
        compose.waitForIdle()
    }

    @Test
    fun loginRechazaCodigoErroneoYConElCorrectoEntraConLada() {
        var entro: String? = null
        compose.setContent { LoginScreen(onLoginExitoso = { entro = it }) }
        pedirCodigo("5512345678")
        val codigo = PhoneAuthProvider.lastCode!!
        // Chooses whichever of two fixed six-digit values differs from the real code, so this
        // attempt is always wrong.
        verificar(if (codigo == "000000") "000001" else "000000")
        compose.onNodeWithText("Código incorrecto").assertIsDisplayed()
        assertNull(entro)
        verificar(codigo)
        // The callback gets the number with +52 in front: 5512345678 becomes +525512345678.
        assertEquals("+525512345678", entro)
    }

    @Test
    fun cambiarNumeroConSuCodigoMueveLaCuentaAlNuevo() {
        // The phone starts as 5510000001; after the change the new number must show in the
        // session, the view model, the stored profile and the server.
        val vm = t.telefono("5510000001")
        compose.setContent { PantallaCambiarNumero(viewModel = vm, onVolver = {}) }
        pedirCodigo("5510000009")
        verificar(PhoneAuthProvider.lastCode!!)
        compose.onNodeWithText("Número cambiado").assertIsDisplayed()
        assertEquals("+525510000009", SessionManager(t.app).getPhoneNumber())
        assertEquals("+525510000009", vm.miNumero)
        // Polled with esperar because the profile row may be written after the screen reports
        // success.
        esperar { runBlocking { vm.myProfileDao.getMyProfile() }?.phoneNumber == "+525510000009" }
        // The phone reconnects to the server under the new number.
        esperar { "5510000009" in t.servidor.registered }
    }
}
