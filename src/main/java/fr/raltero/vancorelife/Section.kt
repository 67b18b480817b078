/*
 * Five app sections, each carrying a French display label.
 */
package fr.raltero.vancorelife

// ---- Sections ----

enum class Section(val label: String) {
    BUILD("Aménagement"), TRIPS("Voyages"), MAP("Carte"), GALLERY("Galerie"), LIVE("Direct"),
}
