package net.evviren.dictate.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.ui.unit.dp

// Corner radii 4 / 6 / 8, capped at 8 for the larger shapes.
val DictateShapes = Shapes(
    extraSmall = RoundedCornerShape(4.dp),
    small      = RoundedCornerShape(6.dp),
    medium     = RoundedCornerShape(8.dp),
    large      = RoundedCornerShape(8.dp),
    extraLarge = RoundedCornerShape(8.dp),
)
