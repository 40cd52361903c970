/*
 * Persisted graph settings: a name, type, date range, display style, annotation flag and a
 * many-valued list of entry filters, each read and written through a named attribute. Graph
 * choices are counted in the model's probability model by addToProbabilityModelManual, and
 * getSuggestions ranks every graph in the model by those counts. Entry filters are created on
 * demand by name, and getConvertedModifiedGraphViewSeries hands this graph, one filter and a date
 * range to an EntryFilterConverter to produce a series. The static block registers the class and
 * each field with byte codes under the same strings the accessors use.
 */
package com.android.diabetesmodel;

import com.android.diabetesmodel.attribute.BooleanValue;
import com.android.diabetesmodel.attribute.DateValue;
import com.android.diabetesmodel.attribute.SmartEntityList;
import com.android.diabetesmodel.attribute.StringAttribute;
import com.android.diabetesmodel.datapoints.ConvertedSeries;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GraphEntity extends EntityProxy {

    /**
     * Stored as its enum name in the "style" attribute; style() writes NORMAL when nothing is
     * stored.
     */
    public enum Style {
        NORMAL,
        PRETTY,
        PERFORMANCE
    }

    public enum GraphDataTypes{
        AS_IS,
        DAILY_AVERAGE,
        HOUR_BY_HOUR_AVERAGE,
        DAILY_SUM,
        HOUR_BY_HOUR,
        MIXED,
        CUMULATIVE
    }

    public enum PointAndLines {
        POINTS_ONLY,
        LINES_ONLY,
        POINTS_AND_LINES
    }

    /**
     * Creates new data for the "entryFilters" field and its proxy; the cast matches the target
     * proxy class registered for that field in the static block.
     */
    public EntryFilterEntity addEntryFilter() {
        EntryFilterEntity r = (EntryFilterEntity) createAndAddDataAndProxyFor("entryFilters");
        r.getProxyParent();
        r.getProxyParentAttributeName();
        return r;
    }

    public void removeAllFilters() {
    }

    /**
     * Adds one graphsSelected count for this graph's final target, which raises the probability
     * getSuggestions later reads for it.
     */
    public void addToProbabilityModelManual() {
        getModel().getProbabilityModel().addOtherCounted(getFinalTarget(), false,
                ProbabilityModel.OtherCounted.graphsSelected, 1);
    }

    /**
     * searchTerm is not consulted: every graph in the model's graphs collection gets a probability
     * computed at the current time, and the helper builds the result from that list.
     */
    @Override
    public List<EntityProbability> getSuggestions(String searchTerm) {
        List<EntityProbability> suggestions = new ArrayList<>();
        Date now = new Date(System.currentTimeMillis());
        for (EntityProxy ep : getModel().getSmartManyEntityAttribute(ModelEntity.FieldNames.graphs.toString())) {
            // Assumes the graphs collection holds only GraphEntity proxies; any other proxy type
            // throws ClassCastException.
            GraphEntity g = (GraphEntity) ep;
            double probability = getModel().getProbabilityModel().probability(now,
                    g.getFinalTarget(), ProbabilityModel.OtherCounted.graphsSelected);
            suggestions.add(new EntityProbability(probability, g));
        }
        return EntityProbability.getSuggestionsFromEntityProbabilityList(suggestions);
    }

    /**
     * Drops an AttributeEntity whose parent is not in the supplied category list, so only children
     * of the chosen categories remain.
     */
    public static class SubCategoriesFilter implements SmartEntityList.EntityFilter {
        public SubCategoriesFilter(SmartEntityList smartEntityList) {
            mCategories = smartEntityList;
        }
        @Override
        public boolean isFilteredOut(EntityProxy entity) {
            String mainCatName = ((AttributeEntity)entity).getStringAttribute("name").get();
            AttributeEntity p = ((AttributeEntity)entity).getParent();
            String parentName = p.getStringAttribute("name").get();
            return !mCategories.contains(p);
        }
        SmartEntityList mCategories;
    }

    /**
     * Drops entities whose name is the empty string.
     */
    public static class MainCategoriesFilter implements SmartEntityList.EntityFilter {
        @Override
        public boolean isFilteredOut(EntityProxy entity) {
            return entity.getStringAttribute("name").get().equals("");
        }
    }

    /**
     * A new converter is built on each call from this graph and the model's quantity manager, so
     * no conversion state carries over between calls.
     */
    public ConvertedSeries getConvertedModifiedGraphViewSeries(EntryFilterEntity filter, Date startDate, Date endDate) {
        return (new EntryFilterConverter(this, getModel().quantityManager()))
                .getConvertedModifiedSeries(filter, startDate, endDate);
    }

    public SmartEntityList<EntryFilterEntity> entryFilters() {
        return getSmartEntityList("entryFilters").setAttribute("name");
    }

    /**
     * Linear search with exact, case-sensitive name matching; with duplicate names the first in
     * list order wins. A miss creates and names a new filter, so asking for "A" twice returns the
     * same filter the second time.
     */
    public EntryFilterEntity getOrCreateEntryFilterByName(String name) {
        for (Entity entryFilter : entryFilters()) {
            if (((EntryFilterEntity) entryFilter).name().get().equals(name))
                return ((EntryFilterEntity) entryFilter);
        }
        EntryFilterEntity entryFilter = addEntryFilter();
        entryFilter.name().setAutomatic(name);
        return entryFilter;
    }

    public StringAttribute pointsAndLines() {
        return getStringAttribute("pointsLines");
    }

    public BooleanValue isContinousDomain() {
        return getBooleanAttribute("isContinousDomain");
    }

    public StringAttribute type() {
        return getStringAttribute("type");
    }

    @Override
    public StringAttribute name() {
        return getStringAttribute("name");
    }

    public DateValue startDate() {
        return getDateAttribute("startDate");
    }

    public DateValue endDate() {
        return getDateAttribute("endDate");
    }

    /**
     * Reading has a side effect: an unset style is stored as "NORMAL" before the attribute is
     * returned.
     */
    public StringAttribute style() {
        StringAttribute x = getStringAttribute("style");
        if (x.get() == null)
            x.setAutomatic(Style.NORMAL.toString());
        return x;
    }

    /**
     * getWithNull separates an unset value from false, so only an unset flag becomes true and an
     * explicit false is kept.
     */
    public BooleanValue isShowAnnotations() {
        BooleanValue x = getBooleanAttribute("isShowAnnotations");
        if (x.getWithNull() == null)
            x.setAutomatic(true);
        return x;
    }

    static {
        // Class code 7; each field gets its own code from 1 to 9 within this class.
        registerClass(GraphEntity.class, (byte) 7);
        registerField(GraphEntity.class, "entryFilters", (byte) 1, ManyEntities.class)
                .setTargetEntityDescriptorProxyClass(EntryFilterEntity.class);
        registerField(GraphEntity.class, "name", (byte) 2, String.class);
        registerField(GraphEntity.class, "type", (byte) 3, String.class);
        registerField(GraphEntity.class, "isContinousDomain", (byte) 4, Boolean.class);
        registerField(GraphEntity.class, "pointsLines", (byte) 5, String.class);
        registerField(GraphEntity.class, "startDate", (byte) 6, Date.class);
        registerField(GraphEntity.class, "endDate", (byte) 7, Date.class);
        registerField(GraphEntity.class, "style", (byte) 8, String.class);
        registerField(GraphEntity.class, "isShowAnnotations", (byte) 9, Boolean.class);
    }
}
