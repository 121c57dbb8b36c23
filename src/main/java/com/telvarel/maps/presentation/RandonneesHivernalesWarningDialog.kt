/*
 * Builds two styled French warning texts as annotated strings and shows one of them in a Material
 * 3 alert dialog that opens on first composition. Link spans carry string annotations tagged
 * "petzl" or "mail". When the dialog text is tapped, the tapped character offset is matched
 * against those annotations, and the stored URI is opened through the platform URI handler.
 * Whether the dialog is visible is held in remembered state, so it stays closed after the close
 * button is pressed for as long as the composable remains in composition.
 */
package com.telvarel.maps.presentation

import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle

/**
 * Avertissement affiché pendant le retrait provisoire des traces de randonnées hivernales du géoportail.
 * Le dialogue affiche actuellement [defaultWarning].
 */
private val momentaryUnavailabilityWarning = buildAnnotatedString {
    // Bold italics apply only to text appended inside this block, because the style is popped when
    // the block returns.
    withStyle(
        SpanStyle(fontWeight = FontWeight.Bold, fontStyle = FontStyle.Italic)
    ) {
        append("Retrait provisoire des traces de randonnées hivernales du Géoportail")
    }
    // The embedded newline characters produce the paragraph and list line breaks, and the leading
    // spaces inside the string show as indentation.
    append("La communauté montagnarde nous a transmis ses premiers retours sur les traces de randonnées hivernales publiées en décembre 2023 sur le Géoportail mis en œuvre par l’IGN.\n" +
            "    Une cinquantaine de corrections mineures(mais nécessaires) ont déjà été réalisées. Toutefois, trois tracés se sont avérés incorrects sur une partie conséquente de l’itinéraire et ne devaient pas être parcourus en suivant l’itinéraire orange :\n" +
            "   \n" +
            "    - Tournette face ouest depuis Montmin(massif des Aravis)\n" +
            "    - Pointe de Banc Plat depuis Mont Devant(massif des Bauges)\n" +
            "    - Charmant Som face Est depuis le pont de Vallombré(massif de la Chartreuse)\n" +
            "    \n" +
            "    Dans l’ attente d’une mise à jour du Géoportail par l’IGN, qui interviendra courant février 2024, nous retirons provisoirement, par mesure de précaution, la donnée “Traces de randonnée hivernales” du Géoportail et de ses Géoservice.\n" +
            "    Merci de votre compréhension.")

    append("Pour demander une modification de tracé ou signaler une erreur, merci de nous écrire à : ")

// We attach this *URL* annotation to the following content
// until `pop() is called
    pushStringAnnotation(
        tag = "mail",
        annotation = "mailto:randohiver@fondation-petzl.org"
    )
    // Only the color changes here, so the address looks like a link, but taps are detected through
    // the "mail" annotation pushed above, not through this style.
    withStyle(
        style = SpanStyle(
            color = Color.Blue,
        )
    ) {
        append("randohiver@fondation-petzl.org")
    }
    // Closing the annotation here limits its range to exactly the address characters, so the
    // period appended next is not clickable.
    pop()
    append(".")


    // Two line breaks end this text, leaving blank space below it.
    append("\n\n")
}

/**
 * This is the text the dialog shows: a responsibility notice, then a paragraph whose opening name
 * links to a web page under the "petzl" tag, then an email address linked under the "mail" tag.
 */
private val defaultWarning = buildAnnotatedString {

    append("La pratique de la randonnée hivernale en montagne sauvage est une activité à risque. La planification et la conduite de vos activités de sports d'hiver demeurent sous votre entière responsabilité.\n")


    // We attach this *URL* annotation to the following content
// until `pop() is called
    pushStringAnnotation(
        tag = "petzl",
        annotation = "https://www.petzl.com/fondation"
    )
    // The blue color only marks the link visually, while taps are resolved by the "petzl"
    // annotation range, which opens just before this span and ends at the pop below.
    withStyle(
        style = SpanStyle(
            color = Color.Blue,
        )
    ) {
        append("La Fondation Petzl")
    }
    // Ending the annotation here keeps the rest of the paragraph outside the "petzl" range, so
    // tapping that text opens nothing.
    pop()
    append(" soutient des projets d’intérêt général en lien avec la montagne et le monde vertical. Elle s’est donnée pour mission la prévention des accidents de montagne et d’avalanche.\n" +
            "Dans ce cadre, elle a entrepris, la numérisation des principales traces de randonnée hivernales sur les massifs montagneux français afin d’optimiser leur tracé en vue de réduire le risque d’avalanche et de glissade dangereuse dans les passages délicats.\n" +
            "Vos retours nous intéressent.\n" +
            "Pour signaler une erreur dans un tracé ou suggérer une modification, contactez-nous sur : ")

    // We attach this *URL* annotation to the following content
// until `pop() is called
    pushStringAnnotation(
        tag = "mail",
        annotation = "mailto:randohiver@fondation-petzl.org"
    )
    // This follows the same pattern as the first link, with the annotation pushed above covering
    // only the address appended in this block.
    withStyle(
        style = SpanStyle(
            color = Color.Blue,
        )
    ) {
        append("randohiver@fondation-petzl.org")
    }
    pop()
    // The period is appended after the pop, so it falls outside the "mail" range.
    append(".")
}

@Composable
fun RandonneesHivernalesWarningDialog() {

    // The state starts as true, so the dialog appears as soon as this composable enters
    // composition, and only the confirm button sets it to false.
    var openDialog by remember { mutableStateOf(true) }
    if (openDialog) {
        // The handler is read from the current composition locals and opens https and mailto URIs
        // alike.
        val uriHandler = LocalUriHandler.current
        val textToDisplay = defaultWarning
        AlertDialog(
            onDismissRequest = {
                // Dismiss the dialog when the user clicks outside the dialog or on the back
                // button. If you want to disable that functionality, simply use an empty
                // onDismissRequest.
            },
            icon = {
                Icon(Icons.Filled.Warning, contentDescription = null)
            },
            title = {
                Text(text = "Randonnées hivernales")
            },
            text = {
                ClickableText(
                    text = textToDisplay,
                    modifier = Modifier.verticalScroll(rememberScrollState()),

                    style = MaterialTheme.typography.bodySmall,
                    onClick = { offset ->

                        if (textToDisplay == defaultWarning) {
                            // Start and end are both the tapped offset, so only annotations whose
                            // range covers that position match, and firstOrNull turns a tap
                            // outside any link into nothing. For example, a tap inside the linked
                            // name returns the "petzl" annotation and opens its web page, while a
                            // tap in the middle of the next sentence returns an empty list.
                            textToDisplay.getStringAnnotations(tag = "petzl", start = offset, end = offset)
                                .firstOrNull()?.let { annotation ->
                                    uriHandler.openUri(annotation.item)
                                }
                        }

                        textToDisplay.getStringAnnotations(tag = "mail", start = offset, end = offset)
                            .firstOrNull()?.let { annotation ->
                                uriHandler.openUri(annotation.item)
                            }
                    }
                )


            },
            confirmButton = {
                TextButton(
                    onClick = {
                        openDialog = false
                    }
                ) {
                    // This button is the control that clears openDialog and hides the dialog.
                    Text(text = "Fermer")
                }
            }
        )
    }
}
