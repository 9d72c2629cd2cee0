/*
 * Checks the CSV and Excel exports of operations and reports, QR encoding for screen, print and
 * SVG, and how the JSON reader keeps a null. Two helpers turn an xlsx into its named zip parts and
 * a sheet into a map from A1-style reference to cell text, so the assertions read cells by
 * address. The QR matrix is decoded back with ZXing as an independent check of the encoder.
 */
package tg.milawe.geze.domain

import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.decoder.Decoder
import java.io.ByteArrayInputStream
import java.util.zip.ZipInputStream
import javax.xml.parsers.DocumentBuilderFactory
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlin.time.Instant
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Les exports CSV et Excel des opérations et des rapports, le QR, et la lecture du JSON. */
class ExportsEtQrTest {
    private val zone = { ms: Long -> Instant.fromEpochMilliseconds(ms).toLocalDateTime(TimeZone.UTC) }
    /**
     * An opening balance of 5 000 shows as 50,00, so amounts are in hundredths: 250 is 2,50 and
     * 180 000 is 1800,00.
     */
    private val compte = Compte("k", "Caisse", TypeCompte.STANDARD, SourceCompte.CASH, 5_000, 0, 0)
    /**
     * Listed out of date order so the export's sort by date is visible; one designation holds a
     * formula, the other a semicolon.
     */
    private val ops = listOf(
        Operation("o2", "k", TypeOperation.SORTIE, 180_000, designation = "=HYPERLINK(\"x\")", dateMillis = 86_400_000, creeLe = 0, modifieLe = 0),
        Operation("o1", "k", TypeOperation.ENTREE, 250, designation = "Pain; lait", personneId = "p", dateMillis = 3_600_000, creeLe = 0, modifieLe = 0),
    )

    @Test
    fun `le CSV des operations`() {
        val csv = ExportCsv.generer(ops, listOf(compte), emptyMap(), mapOf("p" to "Afi"), Devise.EUR, zone).split('\n')
        assertEquals(ExportCsv.COLONNES.joinToString(";"), csv[0])
        // Solde de départ, puis tri par date ; virgule décimale, champ à ; entre guillemets, formule neutralisée.
        assertEquals("1970-01-01;00:00;Caisse;Solde de départ;50,00;EUR;;;;;", csv[1])
        assertEquals("1970-01-01;01:00;Caisse;Entrée;2,50;EUR;;Afi;\"Pain; lait\";;", csv[2])
        // Inner quotes are doubled inside the quoted field, and the apostrophe in front keeps a
        // spreadsheet from running the formula.
        assertEquals("1970-01-02;00:00;Caisse;Sortie;1800,00;EUR;;;\"'=HYPERLINK(\"\"x\"\")\";;", csv[3])
        // A two-byte FF FE prefix, then each character as two bytes low first, which is UTF-16LE
        // with a byte-order mark.
        assertArrayEquals(byteArrayOf(0xFF.toByte(), 0xFE.toByte(), 'a'.code.toByte(), 0), ExportCsv.enOctets("a"))
    }

    private fun parties(xlsx: ByteArray): Map<String, String> {
        val zip = ZipInputStream(ByteArrayInputStream(xlsx))
        // The sequence ends when nextEntry returns null, and readBytes reads only the current
        // entry.
        return generateSequence { zip.nextEntry }.associate { it.name to zip.readBytes().toString(Charsets.UTF_8) }
    }

    /** Les cases d'une feuille, par référence (A1…), texte ou nombre brut. */
    private fun cases(xml: String): Map<String, String> {
        val doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml.byteInputStream())
        val c = doc.getElementsByTagName("c")
        // Maps each cell's r attribute to its whole text content.
        return (0 until c.length).associate { c.item(it).attributes.getNamedItem("r").nodeValue to c.item(it).textContent }
    }

    @Test
    fun `le classeur Excel des operations, colonnes choisies et net`() {
        val lignes = ExportCsv.lignes(ops, listOf(compte), emptyMap(), emptyMap(), zone)
        // The angle brackets in the title check XML escaping, and only four columns are kept.
        val xlsx = ExportXlsx.generer("Sélection <Gézé>", Devise.EUR, lignes, "Net de la sélection",
            setOf(ColonneExport.DATE, ColonneExport.ENTREE, ColonneExport.SORTIE, ColonneExport.DESIGNATION))
        val p = parties(xlsx)
        assertTrue(p.keys.containsAll(listOf("[Content_Types].xml", "_rels/.rels", "xl/workbook.xml",
            "xl/_rels/workbook.xml.rels", "xl/styles.xml", "xl/worksheets/sheet1.xml")))
        // Every part must parse as well-formed XML.
        p.values.forEach { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it.byteInputStream()) }
        val c = cases(p.getValue("xl/worksheets/sheet1.xml"))
        assertEquals("Sélection <Gézé>", c["A1"])
        assertEquals(listOf("Date", "Entrée (EUR)", "Sortie (EUR)", "Désignation"), listOf("A2", "B2", "C2", "D2").map { c[it] })
        // Raw numbers use a decimal point: rows 3 to 5 hold the opening 50, the entry 2.5 and the
        // exit 1800.
        assertEquals(listOf("50", "2.5", "1800"), listOf("B3", "B4", "C5").map { c[it] })
        // Unlike the CSV, the cell keeps the formula text as is, with no apostrophe.
        assertEquals("=HYPERLINK(\"x\")", c["D5"])
        // 50 + 2.5 − 1800 = −1747.5.
        assertEquals("Net de la sélection" to "-1747.5", c["A6"] to c["B6"])
    }

    @Test
    fun `le classeur d'un rapport, une feuille, totaux et reste a percevoir`() {
        val t = TableauRapport(TypeRapport.CLIENTS, "Clients", "XOF",
            listOf(ColonneRapport("Client"), ColonneRapport("Achats", NatureColonne.MONTANT)),
            listOf(listOf(CelluleRapport.mot("Afi"), CelluleRapport.nombre(1_500)), listOf(CelluleRapport.mot("Kofi"), CelluleRapport.motEtNombre("≈", 20))),
            listOf(null, 1_520L), note = "Une note", resteAPercevoir = 300)
        // Two tables with the same title give two sheets, the second named with a "(2)" suffix.
        val p = parties(ExportXlsx.rapports(listOf(t, t), "Mars 2026"))
        assertTrue("xl/worksheets/sheet2.xml" in p)
        assertTrue(p.getValue("xl/workbook.xml").contains("name=\"Clients (2)\""))
        val c = cases(p.getValue("xl/worksheets/sheet1.xml"))
        // The title is followed by a period and currency line, headers, one row per data line, a
        // total of 1 500 + 20 = 1 520, the amount still due, then the note after a blank row.
        assertEquals(listOf("Clients", "Mars 2026 · XOF", "Achats", "1500", "≈ 20", "Total", "1520", "Reste à percevoir", "300", "Une note"),
            listOf("A1", "A2", "B3", "B4", "B5", "A6", "B6", "A7", "B7", "A9").map { c[it] })
    }

    @Test
    fun `le QR se relit, s'imprime et se dessine`() {
        val texte = "https://geze.app/i/ABCD-1234?n=Épicerie"
        val m = QrCode.encoder(texte)
        // The modules are copied into a BitMatrix so ZXing's decoder can read the symbol back.
        val bits = BitMatrix(m.taille).apply { for (y in 0 until m.taille) for (x in 0 until m.taille) if (m.module(x, y)) set(x, y) }
        assertEquals(texte, Decoder().decode(bits).text)
        // Le motif de repérage en haut à gauche : un carré plein de 7 modules.
        assertTrue((0..6).all { m.module(it, 0) && m.module(0, it) } && !m.module(7, 0))
        val raster = EscPos.qrEnPoints(texte, 288)
        // The side adds 8 modules to the symbol and is rounded down to whole dots per module; for
        // 29 modules, 288 / 37 = 7 and the side is 259.
        val cote = (288 / (m.taille + 8)) * (m.taille + 8)
        // An eight-byte header: three command bytes, a mode byte, the width in bytes then the
        // height in dots, each low byte first; the width's high byte is expected to be 0.
        assertArrayEquals(byteArrayOf(0x1D, 0x76, 0x30, 0, ((cote + 7) / 8).toByte(), 0, (cote and 0xFF).toByte(), (cote shr 8).toByte()), raster.copyOf(8))
        // Header plus one row of width-in-bytes for each dot of height.
        assertEquals(8 + (cote + 7) / 8 * cote, raster.size)
        val natif = EscPos.qr("AB", 6)
        // The length byte 5 counts the three bytes before the data plus the two data characters.
        assertArrayEquals(byteArrayOf(0x1D, 0x28, 0x6B, 5, 0, 0x31, 0x50, 0x30, 'A'.code.toByte(), 'B'.code.toByte()), natif.copyOfRange(25, 35))
        assertTrue(QrSvg.dessiner(m).contains("viewBox=\"0 0 ${m.taille + 8} ${m.taille + 8}\""))
        // 5 000 characters are too many for one QR code, so encoding throws.
        assertTrue(runCatching { QrCode.encoder("x".repeat(5_000)) }.isFailure)
    }

    @Test
    fun `un null dans un tableau JSON garde sa place`() {
        // The null at index 1 keeps its slot, so the length stays 3 and 2 stays at index 2.
        val t = JsonObjet("{\"t\":[1,null,2]}").optJSONArray("t")!!
        assertEquals(3, t.length())
        assertTrue(t.isNull(1))
        assertEquals(2L, t.optLong(2))
    }
}
