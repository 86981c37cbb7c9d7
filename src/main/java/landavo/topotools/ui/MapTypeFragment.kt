/*
 * Shows four map-type cards and turns a tap on one into the matching GoogleMap map-type constant,
 * which it hands to the hosting MainActivity. The card fields are assigned in onCreateView, and
 * each card gets its click listener there. Every tap goes through selectMapType, so the fragment
 * keeps no map state of its own.
 */
package landavo.topotools.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import andreixps.topo.R
import com.google.android.gms.maps.GoogleMap

class MapTypeFragment : Fragment() {

    private lateinit var containerTypeNormal: CardView
    private lateinit var containerTypeSatellite: CardView
    private lateinit var containerTypeTerrain: CardView
    private lateinit var containerTypeHybrid: CardView

    private fun selectTerrain() {
        selectMapType(GoogleMap.MAP_TYPE_TERRAIN)
    }

    private fun selectHybrid() {
        selectMapType(GoogleMap.MAP_TYPE_HYBRID)
    }

    private fun selectNormal() {
        selectMapType(GoogleMap.MAP_TYPE_NORMAL)
    }

    private fun selectSatellite() {
        selectMapType(GoogleMap.MAP_TYPE_SATELLITE)
    }

    /**
     * The host must be a MainActivity. Otherwise the cast throws ClassCastException on the first
     * tap. This is the only route by which a chosen type leaves the fragment.
     */
    private fun selectMapType(type: Int) {
        (activity as MainActivity).selectMapType(type)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_map_type, container, false)
        // Each ID must exist in fragment_map_type. Otherwise findViewById returns null, and
        // assigning it to the non-null lateinit field throws here.
        containerTypeNormal = rootView.findViewById(R.id.container_type_normal)
        containerTypeSatellite = rootView.findViewById(R.id.container_type_satellite)
        containerTypeTerrain = rootView.findViewById(R.id.container_type_terrain)
        containerTypeHybrid = rootView.findViewById(R.id.container_type_hybrid)
        containerTypeNormal.setOnClickListener({ selectNormal() })
        containerTypeSatellite.setOnClickListener({ selectSatellite() })
        containerTypeTerrain.setOnClickListener({ selectTerrain() })
        containerTypeHybrid.setOnClickListener({ selectHybrid() })
        return rootView
    }

}
