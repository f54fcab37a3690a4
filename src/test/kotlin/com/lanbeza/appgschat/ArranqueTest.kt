package com.lanbeza.appgschat

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.lanbeza.appgschat.Telefonos.Companion.esperar
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The program's start (README): the stub chat server on this machine, the app pointed at it, and
 * MainActivity as Android creates it, under Robolectric. It prints the texts of the first screen.
 */
@RunWith(RobolectricTestRunner::class)
class ArranqueTest {
    /**
     * A fresh Telefonos per test, closed after each one, so no phone or server state carries over
     * between tests.
     */
    private val t = Telefonos()
    @get:Rule val compose = createEmptyComposeRule()

    @After fun cerrar() = t.cerrar()

    @Test
    fun abreEnLaPantallaDeLogin() {
        ActivityScenario.launch(MainActivity::class.java).use {
            // Reading texts before the login screen has composed would print an empty list, so
            // wait for its "Enviar código" label first.
            esperar { compose.onAllNodes(hasText("Enviar código")).fetchSemanticsNodes().isNotEmpty() }
            // Walks each root level by level, taking the plain and editable texts of every node;
            // blank texts are dropped.
            val textos = compose.onAllNodes(isRoot()).fetchSemanticsNodes().flatMap { raiz ->
                generateSequence(listOf(raiz)) { nivel -> nivel.flatMap { it.children }.ifEmpty { null } }.flatten()
                    .flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + n.config.getOrNull(SemanticsProperties.EditableText)?.text.orEmpty() }
            }.filter { it.isNotBlank() }
            println("Servidor: ${t.servidor.wsBase}\nPrimera pantalla:\n" + textos.joinToString("\n") { "  $it" })
        }
    }
}
