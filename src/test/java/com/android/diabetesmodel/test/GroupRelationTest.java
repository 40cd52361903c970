/*
 * Builds a chain of relations over blood-pressure test data and prints the rows each stage yields;
 * nothing is asserted. Entries from the first entry filter of the blood-pressure statistic pass
 * through a ConvertRelation. Two grouping relations then each key that converted stream on
 * entryDate. A third grouping takes the second grouping's output as its input. It adds count,
 * average, min and max aggregations that read columns named by an entry-description UID joined to
 * a "$" suffix.
 */
package com.android.diabetesmodel.test;

import com.android.diabetesmodel.EntryFilterEntity;
import com.android.diabetesmodel.ModelEntity;
import com.android.diabetesmodel.StatisticsEntity;
import com.android.diabetesmodel.relation.Aggregators.AverageAggregator;
import com.android.diabetesmodel.relation.Aggregators.CountAggregator;
import com.android.diabetesmodel.relation.Aggregators.MaxAggregator;
import com.android.diabetesmodel.relation.Aggregators.MinAggregator;
import com.android.diabetesmodel.relation.ConvertRelation;
import com.android.diabetesmodel.relation.IterativeGroupRelation;
import com.android.diabetesmodel.relation.LastDaysGroupExpression;
import com.android.diabetesmodel.relation.NamedAttributeAggregator;
import com.android.diabetesmodel.relation.Relation;
import com.android.diabetesmodel.relation.expressions.ColumnDouble;
import com.android.diabetesmodel.relation.expressions.ColumnsMatcher;
import com.android.diabetesmodel.relation.expressions.HaveColumnsMatcher;
import com.android.diabetesmodel.updates.SeedModel;
import com.android.diabetesmodel.updates.SeedModelHelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class GroupRelationTest {

    @Test
    public void testGroupByTimeAndAttribute() {

        ModelEntity model = TestHelperFunctions.getModelForBloodPressureValues();

        // Takes the relation of the first entry filter of the seeded Blood_Pressure statistic,
        // passing null for both arguments of getRelationWithHighLow.
        Relation relation = ((EntryFilterEntity) model.statistics().findById(
                SeedModelHelper.getFstEd(SeedModel.SeedStatisticsNames.Blood_Pressure).getUID()).entryFilters().get(0)).getRelationWithHighLow(null, null);
        // Wraps the filter relation with the model's quantity manager under the column name
        // "entryValueConverted"; every later grouping reads from this wrapper.
        ConvertRelation quantityAdded = new ConvertRelation(relation, model.quantityManager(), "entryValueConverted", true);

        // TEST GROUPING
        Set<IterativeGroupRelation.Expression> expressions = new HashSet<>();
        // The set holds the grouping expressions, so rows here are grouped by their entryDate
        // column alone.
        expressions.add(new IterativeGroupRelation.ColumnExpression("entryDate"));
        IterativeGroupRelation groupRelation = new IterativeGroupRelation(quantityAdded, expressions);
        // The logger aggregation is given the entryValue column; the loop below reads an Integer
        // "value" key from each grouped row.
        groupRelation.addAggregation(new IterativeGroupRelation.LoggerAggregator(new IterativeGroupRelation.ColumnExpression("entryValue")));

        // Iterates the converted relation directly and casts entryValue to Double, so a row whose
        // entryValue holds another type ends the test with a ClassCastException.
        for (Map<String, Object> entry : quantityAdded) {
            System.out.println(Double.toString((Double) entry.get("entryValue")));
        }
        Iterator groupIterator = groupRelation.iterator();
        while (groupIterator.hasNext()) {
            Map entry = (Map) groupIterator.next();
            System.out.println(Integer.toString((Integer) entry.get("value")));
        }

        // --------------------
        Set<IterativeGroupRelation.Expression> expressions2 = new HashSet<>();
        expressions2.add(new IterativeGroupRelation.ColumnExpression("entryDate"));
        IterativeGroupRelation groupRelation2 = new IterativeGroupRelation(quantityAdded, expressions2);
        // Second grouping over the same source, also keyed on entryDate, but aggregating with a
        // NamedAttributeAggregator over the entryDate attribute.
        groupRelation2.addAggregation(new NamedAttributeAggregator(Arrays.asList("entryDate")));
        Iterator groupIterator2 = groupRelation2.iterator();
        while (groupIterator2.hasNext()) {
            Map entry = (Map) groupIterator2.next();
            System.out.println(entry);
        }
        // --------------------

        Set<IterativeGroupRelation.Expression> expressions3 = new HashSet<>();
        expressions3.add(new LastDaysGroupExpression("entryDate",30));
        // Builds on groupRelation2 rather than the converted entries, so its input rows are the
        // second grouping's output rows.
        IterativeGroupRelation groupRelation3 = new IterativeGroupRelation(groupRelation2, expressions3);

        // UID strings of the systolic, diastolic and pulse entry descriptions; despite its name,
        // expressionGroupBy holds the systolic one.
        String expressionGroupBy = SeedModelHelper.getFstEd(SeedModel.SeedCategories.Blood_Pressure, SeedModel.SeedSubCategories.Systolic).getUID().toString();
        String expressionDiast = SeedModelHelper.getFstEd(SeedModel.SeedCategories.Blood_Pressure, SeedModel.SeedSubCategories.Diastolic).getUID().toString();
        String expressionPulse = SeedModelHelper.getFstEd(SeedModel.SeedCategories.Pulse, SeedModel.SeedSubCategories.__).getUID().toString();

        // Registers descriptors s1, s2 and s3 for the systolic, diastolic and pulse UIDs on the
        // converted relation, before the third grouping is iterated.
        quantityAdded.addAttributeIdStatisticsDescriptorMap(Arrays.asList(new Enum[]{StatisticsEntity.Descriptor.s1}), SeedModelHelper.getFstEd(SeedModel.SeedCategories.Blood_Pressure, SeedModel.SeedSubCategories.Systolic).getUID());
        quantityAdded.addAttributeIdStatisticsDescriptorMap(Arrays.asList(new Enum[]{StatisticsEntity.Descriptor.s2}), SeedModelHelper.getFstEd(SeedModel.SeedCategories.Blood_Pressure, SeedModel.SeedSubCategories.Diastolic).getUID());
        quantityAdded.addAttributeIdStatisticsDescriptorMap(Arrays.asList(new Enum[]{StatisticsEntity.Descriptor.s3}), SeedModelHelper.getFstEd(SeedModel.SeedCategories.Pulse, SeedModel.SeedSubCategories.__).getUID());

        // Turns the UIDs into column names of the form "<systolic UID>$highLow", which the
        // ColumnsMatcher and HaveColumnsMatcher instances below read.
        expressionGroupBy = expressionGroupBy+"$"+"highLow";
        expressionDiast = expressionDiast+"$"+"highLow";

        // Column names of the form "<UID>$entryValue", read by the average, min and max
        // aggregations below.
        String rawExpressionGroupBy = SeedModelHelper.getFstEd(SeedModel.SeedCategories.Blood_Pressure, SeedModel.SeedSubCategories.Systolic).getUID().toString()+"$entryValue";
        String rawExpressionDiast = SeedModelHelper.getFstEd(SeedModel.SeedCategories.Blood_Pressure, SeedModel.SeedSubCategories.Diastolic).getUID().toString()+"$entryValue";


        // Each CountAggregator gets an output name, a boolean, and a matcher. This ColumnsMatcher
        // takes both highLow columns, the integer list [70, 70] and a further integer 2.
        groupRelation3.addAggregation(
                new CountAggregator("countPercent_any_HighTop", true, new ColumnsMatcher(Arrays.asList(expressionGroupBy, expressionDiast), Arrays.asList(70, 70), 2)));

        groupRelation3.addAggregation(
                new CountAggregator("countPercent_s1_AboveNormal", true, new ColumnsMatcher(Arrays.asList(expressionGroupBy), Arrays.asList(60), 2)));

        groupRelation3.addAggregation(
                new CountAggregator("countPercent_s2_AboveNormal", true, new ColumnsMatcher(Arrays.asList(expressionDiast), Arrays.asList(60), 2)));

        // Same two columns as the first count, but with the list [50, 50] and 3 as the last
        // argument.
        groupRelation3.addAggregation(
                new CountAggregator("countPercent_all_Normal", true, new ColumnsMatcher(Arrays.asList(expressionGroupBy, expressionDiast), Arrays.asList(50, 50), 3)));

        // The only count built with false, paired with a matcher that checks the presence of the
        // two highLow columns.
        groupRelation3.addAggregation(
                new CountAggregator("count", false, new HaveColumnsMatcher(Arrays.asList(expressionGroupBy, expressionDiast))));


        // The average, min and max aggregations all read through ColumnDouble from the raw
        // "$entryValue" columns rather than the highLow ones.
        groupRelation3.addAggregation(
                new AverageAggregator("avg_s1", new ColumnDouble(rawExpressionGroupBy)));

        groupRelation3.addAggregation(
                new AverageAggregator("avg_s2", new ColumnDouble(rawExpressionDiast)));


        groupRelation3.addAggregation(
                new MinAggregator("min_s1", new ColumnDouble(rawExpressionGroupBy)));

        groupRelation3.addAggregation(
                new MinAggregator("min_s2", new ColumnDouble(rawExpressionDiast)));


        groupRelation3.addAggregation(
                new MaxAggregator("max_s1", new ColumnDouble(rawExpressionGroupBy)));

        groupRelation3.addAggregation(
                new MaxAggregator("max_s2", new ColumnDouble(rawExpressionDiast)));


        // Prints each aggregated row map of the third grouping.
        Iterator groupIterator3 = groupRelation3.iterator();
        while (groupIterator3.hasNext()) {
            Map entry = (Map) groupIterator3.next();
            System.out.println(entry);
        }
    }
}
