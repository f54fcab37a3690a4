package com.lanbeza.appgschat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Lazy list item: round avatar with the member's initial, or "?" when the member or name is unknown.
class GroupMemberInitialItem(
    private val items: List<String>,
    private val todosLosMiembros: List<ParMiembro>,
    private val theme: AppThemeColors
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // Index i must be within items; an out-of-range value throws instead of showing a
        // placeholder.
        val telefono = items[i]
        // If phones repeat, the first matching member wins; a found member with an empty name
        // yields an empty string, not "?", because take(1) of "" is not null.
        val inicial = todosLosMiembros.firstOrNull { it.telefono == telefono }
            ?.nombre
            ?.take(1)
            ?.uppercase()
            ?: "?"
        // Modifier order matters here: padding comes before size, so 32dp is the inner area and
        // the clipped, colored circle is 48dp across (8 + 32 + 8).
        Box(
            modifier = Modifier
                .clip(CircleShape)
                .background(theme.primary)
                .padding(8.dp)
                .size(32.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = inicial,
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
