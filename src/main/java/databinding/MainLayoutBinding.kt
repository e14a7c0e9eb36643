/*
 * Hand-written view binding for the theme-1 home layout. inflate looks up every view by id once,
 * and the role-named properties map screen roles onto the positional fields.
 */
package databinding

import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.example.unitv.R
import com.example.unitv.ui.CoresLayout

/** The default home layout (theme 1): seven tiles, panels and the header texts. */
class MainLayoutBinding(
    val root: ConstraintLayout,
    val firstTile: CoresLayout,
    val secondTile: CoresLayout,
    val firstPanel: ConstraintLayout,
    val secondPanel: ConstraintLayout,
    val thirdPanel: ConstraintLayout,
    val fourthPanel: ConstraintLayout,
    val fifthPanel: ConstraintLayout,
    val thirdTile: CoresLayout,
    val fourthTile: CoresLayout,
    val fifthTile: CoresLayout,
    val sixthTile: CoresLayout,
    val sixthPanel: ConstraintLayout,
    val seventhTile: CoresLayout,
    val deviceNameText: TextView,
    val secondText: TextView,
    val thirdText: TextView,
    val seventhPanel: ConstraintLayout
) {
    /**
     * Role names over the positional fields: the tile with id tileLive is firstTile, so btnLive
     * returns it.
     */
    val btnLive get() = firstTile
    val btnMovies get() = secondTile
    val btnSeries get() = thirdTile
    val btnFavorites get() = fourthTile
    val btnStreamings get() = fifthTile
    val btnProfile get() = sixthTile
    val btnSettings get() = seventhTile
    /**
     * The header text found with id expiryText is the constructor's secondText.
     */
    val expiryText get() = secondText
    val titleText get() = thirdText
    /**
     * The loading overlay is the panel found with id loadingView.
     */
    val loadingView get() = seventhPanel

    companion object {
        fun inflate(inflater: LayoutInflater): MainLayoutBinding {
            // Inflated without a parent, so the root's own layout_ attributes from the XML are
            // dropped; a root that is not a ConstraintLayout fails the cast.
            val root = inflater.inflate(R.layout.main_layout, null, false) as ConstraintLayout
            // The arguments are positional and must follow the constructor's order exactly; a
            // missing id passes null into a non-null parameter and fails here.
            return MainLayoutBinding(
                root, root.findViewById(R.id.tileLive), root.findViewById(R.id.tileMovies),
                root.findViewById(R.id.firstPanel), root.findViewById(R.id.secondPanel), root.findViewById(R.id.thirdPanel),
                root.findViewById(R.id.fourthPanel), root.findViewById(R.id.fifthPanel), root.findViewById(R.id.tileSeries),
                root.findViewById(R.id.tileFavorites), root.findViewById(R.id.tileStreamings), root.findViewById(R.id.tileProfile),
                root.findViewById(R.id.sixthPanel), root.findViewById(R.id.tileSettings),
                root.findViewById(R.id.deviceNameText), root.findViewById(R.id.expiryText), root.findViewById(R.id.titleText),
                root.findViewById(R.id.loadingView)
            )
        }
    }
}
