/*
 * Turns the rows of a filter's relation into a time series of data points whose values are
 * converted into one quantity. Each row is wrapped with its time, raw value, entry, quantity and
 * attribute. A quantity with the highest use count is then picked and swapped for another graph
 * filter's quantity in the same conversion set, if one exists. That quantity is stored on the
 * filter and used as the target of each point's conversion. The TargetConverter is shared, and its
 * quantity set is cleared at the start of each conversion.
 */
package com.android.diabetesmodel;

import com.android.diabetesmodel.datapoints.ConvertedSeries;
import com.android.diabetesmodel.datapoints.TargetConverter;
import com.android.diabetesmodel.interfaces.TimeSeriesDataPoint;
import com.android.diabetesmodel.relation.FilterRelation;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EntryFilterConverter {

    /**
     * Carries one row's raw value and source objects; the inherited value starts null and is
     * filled with the converted value after the series is built.
     */
    public class DataPointContainer extends TimeSeriesDataPoint {

        public EntryEntity entry;
        public EntryListEntity entryList;
        public Double valueOrig;
        public int highLow = 0;
        public QuantityEntity quantity;
        public AttributeEntity attribute;

        public DataPointContainer(Long timeMs,
                                  EntryListEntity entryList) {
            super(timeMs, null);
            this.entryList = entryList;
        }
    }

    TargetConverter mQuantityManager = null;
    GraphEntity mGraph = null;


    public EntryFilterConverter(TargetConverter quantityManager) {
        mQuantityManager = quantityManager;
    }

    public EntryFilterConverter(GraphEntity graph, TargetConverter quantityManager) {
        mGraph = graph;
        mQuantityManager = quantityManager;
    }

    /**
     * Returns the quantity of the first other graph filter whose quantity sits at the same set
     * position as quantity2, so that filters on one graph share a unit. Without a graph, or with
     * no match, quantity2 itself is returned, and a position of -1 never matches.
     */
    protected EntityData getSameSetOther(EntityData quantity2, EntryFilterEntity theOtherfilterEntity) {


        //the quantity to convert to; the given one if no other filter's quantity is in the same set
        EntityData mainTarget = quantity2;
        if (mGraph != null) {

            //position in mQuantityManager lists
            int thisFilterSetPos = mQuantityManager.getQuantityPositionInSetList(mainTarget.getFinalTarget());

            for (Entity entityFilter : mGraph.entryFilters()) {

                EntryFilterEntity filter = ((EntryFilterEntity) entityFilter);
                //continue if the same
                if (filter.getFinalTarget() == theOtherfilterEntity.getFinalTarget()) {
                    continue;
                }

                int comparedFilterSetPos = -1;
                if (filter.getQuantity() != null) {
                    comparedFilterSetPos = mQuantityManager.getQuantityPositionInSetList(filter.getQuantity().getFinalTarget());
                } else {
                    comparedFilterSetPos = mQuantityManager.getQuantityPositionInSetList(null);
                }

                if (comparedFilterSetPos != -1 && comparedFilterSetPos == thisFilterSetPos) {
                    mainTarget = filter.getQuantity().getFinalTarget();
                    break;
                }
            }
        }
        return mainTarget;
    }


    private ConvertedSeries getConvertedModified(EntryFilterEntity filterEntity,
                                                 FilterRelation relation) {

        mQuantityManager.clearQuantitySet();

        Calendar.getInstance();

        //get a list of all points from proxies (if converted or not)
        List<DataPointContainer> allDpsWrapped = new LinkedList<DataPointContainer>();


        HashMap<EntityData, Integer> attributeQuantityUseCountMap = new HashMap<EntityData, Integer>();
        EntityData mostUsedAttributeQuantity = null;

        // Each row must supply "entryList", "entryValue" and "entry"; the time comes from the
        // entry list's date in milliseconds.
        for (Map<String, Object> row : relation) {

            EntryListEntity entrylist = ((EntryListEntity) row.get("entryList"));

            Long mTimeMs = entrylist.time().get().getTime();

            DataPointContainer wrapper = new DataPointContainer(mTimeMs, entrylist);
            wrapper.valueOrig = ((Double) row.get("entryValue"));

            EntryEntity entry = (EntryEntity) row.get("entry");
            wrapper.entry = entry;

            QuantityEntity quantity = entry.getQuantity();
            EntityData quantityTarget = quantity.getCurrentTarget();
            // Counts are keyed by the quantity's stored target, so several proxies for the same
            // quantity count together. For example, rows with quantities A, A, B give A=2 and B=1.
            if (attributeQuantityUseCountMap.get(quantityTarget) == null) {
                attributeQuantityUseCountMap.put(quantityTarget, 1);
            } else {
                attributeQuantityUseCountMap.put(quantityTarget, attributeQuantityUseCountMap.get(quantityTarget) + 1);
            }
            wrapper.quantity = quantity;
            allDpsWrapped.add(wrapper);

            wrapper.attribute = entry.getAttribute();
        }
        Set<EntityData> possibleQuantities = attributeQuantityUseCountMap.keySet();

        if (possibleQuantities != null && !possibleQuantities.isEmpty()) {
            Integer max = Collections.max(attributeQuantityUseCountMap.values());
            for (EntityData aQuantity : possibleQuantities) {
                mostUsedAttributeQuantity = attributeQuantityUseCountMap.get(aQuantity) == max ? aQuantity : mostUsedAttributeQuantity;
            }
        }

        EntityData finalQuantity = null;
        // With no rows, no quantity is picked, the filter keeps its quantity, and finalQuantity
        // stays null.
        if (mostUsedAttributeQuantity != null) {

            //modify filter and datapoint quantities if needed

            finalQuantity = getSameSetOther(mostUsedAttributeQuantity.getFinalTarget(), filterEntity);

            filterEntity.setQuantity(finalQuantity);

        }

        ConvertedSeries dps = new ConvertedSeries(allDpsWrapped, mQuantityManager, filterEntity);


        // Each point converts from its own quantity to the shared final quantity, so a series that
        // mixes units ends up in one.
        for (DataPointContainer dp : dps) {
            dp.value = mQuantityManager.convertQuantity(dp.valueOrig, dp.quantity.getCurrentTarget(), finalQuantity);
        }

        return dps;
    }

    /**
     * A null filter gives an empty series instead of an exception; otherwise the filter's relation
     * for the date range is converted.
     */
    public ConvertedSeries getConvertedModifiedSeries(EntryFilterEntity filterEntity, Date fromDate, Date toDate) {

        ConvertedSeries dpsResult = new ConvertedSeries();

        if (filterEntity != null) {
            FilterRelation filterRelation = (FilterRelation) filterEntity.getRelation(fromDate, toDate);
            dpsResult = getConvertedModified(filterEntity, filterRelation);
        }
        return dpsResult;
    }

}
