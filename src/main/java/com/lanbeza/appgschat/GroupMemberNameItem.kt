package com.lanbeza.appgschat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Lazy list item: round avatar with the member's initial and the first word of the name below it.
// Falls back to the phone number when the member has no known name.
class GroupMemberNameItem(
    private val items: List<String>,
    private val todosLosMiembros: List<ParMiembro>,
    private val theme: AppThemeColors
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val telefono = items[i]
        // The first member with the same phone is used; with no match the phone itself becomes the
        // name, so for "600111222" the avatar shows "6" and the label the whole number.
        val nombre = todosLosMiembros.firstOrNull { it.telefono == telefono }?.nombre ?: telefono
        Column(
            modifier = Modifier.width(60.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Size is applied before clip and background with no padding, so the drawn circle is
            // exactly 44dp wide and fits inside the 60dp column.
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .background(theme.primary),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = nombre.take(1).uppercase(),
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            Spacer(Modifier.height(3.dp))
            // split(" ") always returns at least one element, so first() cannot throw. "Ana María
            // López" shows "Ana", while an empty name or one starting with a space gives an empty
            // label. Longer words are cut to one line with an ellipsis.
            Text(
                text = nombre.split(" ").first(),
                color = theme.textSecondary,
                fontSize = 10.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
