/*
 * Builds or updates seed entities in a ModelEntity (contexts, graphs, notifications, quantities,
 * main and sub attributes and their icons) and gives each a fixed id hashed from the seed enum
 * constants that name it. Most creators first look the id up in the UidManager index, then fall
 * back to a match by translated name, and only create a new entity when both miss, after which
 * they stamp the id. Display names come from mTranslation through tFirst and tAll, which fall back
 * to the enum text and record each miss. The instance's generatedIds map is shared by every
 * seeding call on one helper, so two different enum keys that hash to the same id make seeding
 * throw.
 */
package com.android.diabetesmodel.updates;

import com.android.diabetesmodel.AttributeEntity;
import com.android.diabetesmodel.ContextEntity;
import com.android.diabetesmodel.Entity;
import com.android.diabetesmodel.EntityData;
import com.android.diabetesmodel.EntryEntity;
import com.android.diabetesmodel.EntryFilterEntity;
import com.android.diabetesmodel.EntryListEntity;
import com.android.diabetesmodel.GraphEntity;
import com.android.diabetesmodel.ImageEntity;
import com.android.diabetesmodel.ImageManagerEntity;
import com.android.diabetesmodel.ModelEntity;
import com.android.diabetesmodel.NotificationEntity;
import com.android.diabetesmodel.QuantityEntity;
import com.android.diabetesmodel.attribute.SmartEntityList;
import com.android.diabetesmodel.attribute.StringAttribute;
import com.android.diabetesmodel.datapoints.IconInfo;
import com.android.diabetesmodel.datapoints.MeasureTarget;
import com.android.diabetesmodel.datapoints.Translator;
import com.android.diabetesmodel.datapoints.UidManager;
import com.android.diabetesmodel.interfaces.EntityWithImage;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SeedModelHelper
    implements Translator
{

    /**
     * Prepended to the normalised key before looking it up in mTranslation, e.g. "Foo Bar" is
     * looked up as "seed_foo_bar".
     */
    public static final String SEED_PREFIX = "seed_";

    /**
     * A regex for a literal "|", because String.split takes a pattern; a translation value "a|b"
     * yields the candidates "a" and "b".
     */
    public static final String SEED_TRANSLATION_SEPARATOR = "\\|";

    public ModelEntity mModel;

    /**
     * Collects every entry list whose context name was set by createContext(String,
     * EntryListEntity).
     */
    ArrayList<EntryListEntity> temporaryEntryLists = new ArrayList<>();

    /**
     * Maps prefixed, lowercased keys to "|"-separated translations; it starts empty, so until it
     * is filled every lookup falls back to the enum text.
     */
    public HashMap<String, String> mTranslation;

    /**
     * Each string that had no translation is appended here, once per lookup, so the same string
     * can appear several times.
     */
    public ArrayList<String> mAllNoTranslationFound = new ArrayList<>();

    /**
     * Seed enum keys (nulls dropped) mapped to the id already handed out for them;
     * getHashWithSeedCheck uses it to detect two different keys colliding on one id.
     */
    public Map<List<Enum>, Long> generatedIds = new HashMap<>();

    public SeedModelHelper( ModelEntity model )
    {
        mModel = null;
        mTranslation = new HashMap<String, String>();

        mModel = model;
    }

    /**
     * Polynomial hash over the string's code points, multiplying by 31 with silent long
     * wraparound, then folded into the seed id range: the remainder's magnitude is below
     * ID_SEED_MAX - ID_SEED_MIN, so the result lies in [ID_SEED_MIN, ID_SEED_MAX - 1]. For "ab"
     * the loop gives 97, then 97 * 31 + 98 = 3105, and the id is 3105 % range + ID_SEED_MIN.
     */
    private static Long calcHash( String hashStr )
    {
        Long hash = 0L;
        for ( int i = 0; i < hashStr.length(); i++ )
        {
            hash = ( hash * 31 ) + hashStr.codePointAt( i );
        }
        hash = Math.abs( hash % ( ModelEntity.ID_SEED_MAX - ModelEntity.ID_SEED_MIN ) )
                        + ModelEntity.ID_SEED_MIN;
        return hash;
    }

    /**
     * Collects the lowercased name of every constant of the seed enums, plus the name key and file
     * key of each icon, as the full set of translation keys seeding can ask for.
     */
    public static ArrayList<String> getAllKeyList()
    {
        ArrayList<String> list = new ArrayList<String>();
        for ( SeedModel.SeedContexts ee : SeedModel.SeedContexts.values() )
        {
            list.add( ee.toString().toLowerCase() );
        }
        for ( SeedModel.SeedCategories ee : SeedModel.SeedCategories.values() )
        {
            list.add( ee.toString().toLowerCase() );
        }
        for ( SeedModel.SeedSubCategories ee : SeedModel.SeedSubCategories.values() )
        {
            list.add( ee.toString().toLowerCase() );
        }
        for ( SeedModel.SeedQuantities ee : SeedModel.SeedQuantities.values() )
        {
            list.add( ee.toString().toLowerCase() );
        }
        for ( SeedModel.SeedGraphNames ee : SeedModel.SeedGraphNames.values() )
        {
            list.add( ee.toString().toLowerCase() );
        }
        for ( SeedModel.SeedIcons ee : SeedModel.SeedIcons.values() )
        {
            IconInfo info = IconInfo.create( ee );
            list.add( info.nameKey );
            list.add( info.fileKey );
        }
        for ( SeedModel.SeedNotificationNames ee : SeedModel.SeedNotificationNames.values() )
        {
            list.add( ee.toString().toLowerCase() );
        }
        return list;
    }

    /**
     * Builds both the identity key and the hash input from the non-null enums, in order; each
     * contributes its enum type's simple name followed by the constant name, e.g. a SeedContexts
     * constant X gives "SeedContextsX". Because nulls are skipped, { a, null } yields the same key
     * and id as { a }.
     */
    private static Map.Entry<List<Enum>, Long> getEnumAndHash( Enum[] fields )
    {
        List<String> simpleName = new ArrayList<>();
        List<String> valueName = new ArrayList<>();
        ArrayList<Enum> key = new ArrayList<>();
        String hashStr = "";
        for ( Enum field : fields )
        {
            if ( field != null )
            {
                // Strips any "SeedModel$" prefix so the hash text holds only the nested enum's own
                // name.
                simpleName.add( field.getDeclaringClass().getSimpleName().replace(
                    SeedModel.class.getSimpleName() + "$", "" ) );
                valueName.add( field.toString() );
                hashStr += simpleName.get( simpleName.size() - 1 )
                           + valueName.get( valueName.size() - 1 );
                key.add( field );
            }
        }
        Long hash = calcHash( hashStr );
        Map.Entry<List<Enum>, Long> result = new AbstractMap.SimpleEntry<>( key, hash );
        return result;
    }

    /**
     * Returns the first indexed entity for the enums' seed id, or null when the index holds none;
     * no collision check is made and nothing is recorded.
     */
    public static EntityData getFirstEntityData( Enum[] fields )
    {
        List<EntityData> eds = UidManager.getFromIndex( getHash( fields ) );
        EntityData result = eds.isEmpty() ? null : eds.get( 0 );
        return result;
    }

    public static EntityData getFstEd( Enum e )
    {
        return getFirstEntityData( new Enum[] { e } );
    }

    public static EntityData getFstEd( Enum e, Enum e2 )
    {
        return getFirstEntityData( new Enum[] { e, e2 } );
    }

    /**
     * calculates a seed hash from the given enums
     */
    public static Long getHash( Enum... fields )
    {
        Map.Entry<List<Enum>, Long> res = getEnumAndHash( fields );
        return res.getValue();
    }

    /**
     * Computes the seed id and, when a map is given, records it under the key. The collision scan
     * runs only for a key not seen before, so asking again for the same enums is allowed, while a
     * new key whose id already belongs to another key prints an error and throws. With a null map
     * this is just getHash.
     */
    public static Long getHashWithSeedCheck( Enum[] fields, Map<List<Enum>, Long> generatedIds )
    {
        Map.Entry<List<Enum>, Long> ret = getEnumAndHash( fields );
        Long hash = ret.getValue();
        List<Enum> key = ret.getKey();
        if ( generatedIds != null )
        {
            if ( generatedIds.get( key ) == null )
            {
                for ( List<Enum> keyPrev : generatedIds.keySet() )
                {
                    if ( hash.equals( generatedIds.get( keyPrev ) ) )
                    {
                        System.out.println( "ERROR: same id-s at seeding" );
                        throw new RuntimeException( "same id-s at seeding" );
                    }
                }
            }
            // Also runs for a key already present, overwriting it with the same hash.
            generatedIds.put( key, hash );
        }
        return hash;
    }

    /**
     * Hashes the raw string with calcHash; generatedIds is neither checked nor updated.
     */
    public static Long getStringHashWithSeedCheck( String str )
    {
        return calcHash( str );
    }

    /**
     * Applies the sub-category flag and the target values of a measure target
     * to its attribute.
     */
    protected static void setAttributesParams( MeasureTarget target )
    {
        if ( target.entityData != null )
        {
            if ( target.flag != null )
            {
                target.entityData.setValue( Boolean.class,
                    AttributeEntity.FieldNames.showSubCategories.toString(),
                    target.flag );
            }
            String diffMeasure = AttributeEntity.FieldNames.targetMeasure.toString();
            // Target values are written only when there is a measure to compare against and the
            // user has not set targetMeasure manually.
            if ( target.comparedData != null && !target.entityData.isManual( diffMeasure ) )
            {
                Enum[] targetable = new Enum[] {
                                        AttributeEntity.FieldNames.targetGeneralMax,
                                        AttributeEntity.FieldNames.targetGeneralMin,
                                        AttributeEntity.FieldNames.targetExtremeMax,
                                        AttributeEntity.FieldNames.targetExtremeMin };
                for ( Enum field : targetable )
                {
                    // Each of the four targets is handled on its own, so a manually edited bound
                    // keeps its value while the others are recomputed; the targetMeasure link is
                    // set again on every non-manual field.
                    if ( !target.entityData.isManual( field.toString() ) )
                    {
                        // setting comparisons for targeting
                        target.entityData.setEntityAttribute( diffMeasure, target.comparedData );

                        // setting target values
                        target.entityData.setValue( Double.class, field.toString(),
                            target.getDoubleAttributeValue( field ) );
                    }
                }

            }
        }

    }

    /**
     * Method to apply a reference & a multiplier between two already existing
     * quantities
     */
    static void setupSubQuantities( ModelEntity model, SeedModel.SeedQuantities ref,
        SeedModel.SeedQuantities refSub, SeedModel.SeedQuantities sub, SeedModel.SeedQuantities subSub,
        Double mult, boolean setDefault )
    {
        // Each quantity is identified by the hash of its two-part enum key, matching the key
        // createQuantity(type0, type1, stream) stamps on it.
        Long hashRef = getHash( new Enum[] { ref, refSub } );
        Long hashSub = getHash( new Enum[] { sub, subSub } );
        List<EntityData> refOuter = UidManager.getFromIndex( hashRef );
        // Both quantities must already be seeded; a missing one aborts with an exception rather
        // than creating it.
        if ( refOuter.isEmpty() )
        {
            throw new RuntimeException( "reference uid not found" );
        }
        QuantityEntity refQuant = (QuantityEntity)model.createProxyFor(
            refOuter.get( 0 ), "quantities", true );
        List<EntityData> subOuter = UidManager.getFromIndex( hashSub );

        if ( subOuter.isEmpty() )
        {
            throw new RuntimeException( "sub uid not found" );
        }

        QuantityEntity subQuant = (QuantityEntity)model.createProxyFor( subOuter.get( 0 ),
            "quantities", true );

        // Create new reference
        if ( setDefault || !subQuant.ref().name().isManual() )
        {
            // The referenced quantity's own reference is cleared before the sub quantity is
            // pointed at it.
            refQuant.clearReference();
            subQuant.ref().name().setToEntityOrCreateNew( refQuant, null, false );
        }
        // set multiplier unless it was set manually
        if ( setDefault || !subQuant.multiplier().isManual() )
        {
            subQuant.multiplier().setAutomatic( mult );
        }
    }

    /**
     * Joins the quantities' enum texts (not translations) with underscores turned into spaces; "/"
     * is inserted only before the second element, so FOO_BAR and BAZ give "FOO BAR/BAZ", and a
     * third element is appended with no separator.
     */
    public static String tFirst( SeedModel.SeedQuantities[] quants )
    {
        String hashStr = "";
        for ( int i = 0; i < quants.length; i++ )
        {
            SeedModel.SeedQuantities field = quants[i];
            if ( i == 1 )
            {
                hashStr += "/";
            }
            hashStr += t_enumString( field.toString() );
        }
        return hashStr;
    }

    /**
     * The constant "__" maps to an empty name; any other text has each underscore replaced by a
     * space.
     */
    private static String t_enumString( String str )
    {
        return str.equals( "__" ) ? "" : str.replaceAll( "_", " " );
    }

    /**
     * Gets or creates the named entry filter on the graph and selects in it each possible context
     * whose hash matches one of the given seed contexts; contexts not listed are left unchanged.
     * The hashes also register those contexts in generatedIds.
     */
    protected EntryFilterEntity addContexts( GraphEntity entity, String name,
        List<SeedModel.SeedContexts> contextEnums )
    {
        EntryFilterEntity graph = entity.getOrCreateEntryFilterByName( name );
        SmartEntityList<ContextEntity> smartList = graph.getContexts();
        List<Long> enumsAsHashes = new ArrayList<>();
        for ( SeedModel.SeedContexts one : contextEnums )
        {
            enumsAsHashes.add( getHashWithSeedCheck( new Enum[] { one } ) );
        }
        for ( StringAttribute possible : smartList.getSmartAllPossible() )
        {
            if ( enumsAsHashes.contains( possible.getHash() ) )
            {
                possible.add();
            }
        }
        return graph;
    }

    /**
     * Configures the named entry filter so it shows one main category (or all of them when mainCat
     * is null) and the sub-attributes under it, optionally narrowed to a single sub-category. A
     * category that is not yet seeded makes this throw.
     */
    protected void addMainAndSubCategoryForEntryFilterInGraph( GraphEntity graph, String name,
        SeedModel.SeedCategories mainCat, SeedModel.SeedSubCategories subCat, boolean replace )
    {
        EntryFilterEntity eFво = graph.getOrCreateEntryFilterByName( name );
        // remove main categories from EntryFilter, so no subcategories of other
        // categories will appear here
        if ( replace )
        {
            eFво.clearAll();
        }
        SmartEntityList<AttributeEntity> mainList = eFво.getMainAttributes();
        AttributeEntity mainA = null;
        AttributeEntity subA = null;
        if ( mainCat != null )
        {
            Long mainHash = getHashWithSeedCheck( new Enum[] { mainCat } );
            List<EntityData> mainList0 = UidManager.getFromIndex( mainHash );
            if ( !mainList0.isEmpty() )
            {
                mainA = (AttributeEntity)mainList0.get( 0 ).createNewProxy(
                    mModel.entityDescriptorFor( "mainAttributes" ),
                    mModel, "mainAttributes" );
                mainList.addIfNew( mainA );
            }
            else
            {
                throw new RuntimeException( "graph: mainattribute not found" );
            }
        }
        else
        {
            // With no main category every possible main attribute is selected.
            for ( StringAttribute possible : mainList.getSmartAllPossible() )
            {
                possible.add();
            }
        }
        if ( subCat != null )
        {
            // The sub-category is looked up by the pair key { mainCat, subCat }; with a null
            // mainCat the null is dropped and the key becomes { subCat } alone.
            Long subHash = getHashWithSeedCheck( new Enum[] { mainCat, subCat } );
            List<EntityData> subList0 = UidManager.getFromIndex( subHash );
            if ( !subList0.isEmpty() )
            {
                subA = (AttributeEntity)subList0.get( 0 ).createNewProxy(
                    mModel.entityDescriptorFor( "subAttributes" ),
                    mModel, "subAttributes" );
            }
            else
            {
                throw new RuntimeException( "graph: subattribute not found" );

            }
        }
        for ( StringAttribute possible : eFво.getFilteredSubAttributes().getSmartAllPossible() )
        {
            AttributeEntity parent = ( (AttributeEntity)possible.getEntity() ).getParent();
            // && binds tighter than ||, so a candidate is skipped when it belongs to a different
            // main attribute than mainA, or when a sub-category was given and it is a different
            // entity; with neither set, every filtered sub-attribute is added.
            if ( mainA != null && !parent.getFinalTarget().equals( mainA.getFinalTarget() )
                 || subA != null
                 && !possible.getEntity().getFinalTarget().equals( subA.getFinalTarget() ) )
            {
                continue;
            }
            possible.add();
        }

    }

    /**
     * utility method to create contexts
     * 
     * @param contextTypeEnum
     * @param timeModality
     *            modified timeModality
     */
    protected void createContext( SeedModel.SeedContexts contextTypeEnum, Double timeModality )
    {
        // The translated name is only used for the name lookup and for naming a new context.
        final String contextTypeStr = tFirst( contextTypeEnum );
        ContextEntity entry = (ContextEntity)mModel.getEntityProxyBySeedEnumsOrNull(
            ModelEntity.FieldNames.contexts.toString(), new Enum[] { contextTypeEnum }, generatedIds );
        // Nothing is indexed under this context's seed id, so an entity with the same name is
        // reused, or a new one created, and then given the seed id and the time modality.
        if ( entry == null )
        {
            SmartEntityList list = mModel.contexts();
            // is there a contextEntity with that name?
            entry = (ContextEntity)list.findByStringAttribute( "name",
                contextTypeStr );
            if ( entry == null )
            {
                entry = (ContextEntity)list.createAndAdd();
                entry.name().setAutomatic( contextTypeStr );
            }
            entry.setId( getHashWithSeedCheck( new Enum[] { contextTypeEnum } ) );

            entry.timeModality().setAutomatic( timeModality );
        }
        else if ( entry.timeModality().get() - 1 < 0.00001 )
        {
            entry.timeModality().setAutomatic( timeModality );
        }
    }

    /**
     * utility method to create contexts
     */
    protected void createContext( String contextTypeStr, EntryListEntity stream )
    {
        // A null stream is rejected with an exception; otherwise the stream's context is named
        // after the translated text and the stream is recorded.
        if ( stream == null )
        {
            throw new RuntimeException();
        }
        else
        {
            stream.getContext().name().setToOrCreateNewAutomatic( tFirst( contextTypeStr ) );
            temporaryEntryLists.add( stream );
        }
        if ( stream == null )
        {
            mModel.submit( stream, false );
        }
    }

    /**
     * The graph id hashes { graphName, graphType } without the seed check, so it is not recorded
     * in generatedIds. A graph found by id or by translated name is returned unchanged, including
     * one found by name that has a different id; only a newly created graph gets the name, flags,
     * type string, pointsAndLines and id.
     */
    protected GraphEntity createGraphIfNotExist( Enum graphName, Enum graphType,
        String pointsAndLines, boolean isContinous )
    {
        Long hash = getHash( new Enum[] { graphName, graphType } );
        GraphEntity graph = (GraphEntity)mModel.graphs().findById(
            getHash( new Enum[] { graphName, graphType } ) );
        String name0 = tFirst( graphName.toString() );
        if ( graph == null )
        {
            graph = (GraphEntity)mModel.graphs().findByStringAttribute( "name",
                name0 );
        }
        if ( graph == null )
        {
            graph = mModel.addGraph();
            graph.name().setAutomatic( name0 );
            graph.isContinousDomain().setAutomatic( isContinous );
            graph.type().setAutomatic( graphType.toString() );
            graph.pointsAndLines().setAutomatic( pointsAndLines );
            graph.setId( hash );
        }
        return graph;
    }

    /**
     * utility method to create notification
     * 
     * @param name
     * @param trigger
     */
    protected void createNotification( SeedModel.SeedNotificationNames name, Double trigger )
    {
        final String notificationTypeStr = tFirst( name );
        // Computed before the lookup so the notification's id is registered in generatedIds even
        // when it already exists.
        Long hash = getHashWithSeedCheck( new Enum[] { name } );
        NotificationEntity entry = (NotificationEntity)mModel.getEntityProxyBySeedEnumsOrNull(
            ModelEntity.FieldNames.notifications.toString(), new Enum[] { name }, generatedIds );
        // Not found by seed id in the notifications list: the notification template with the same
        // name is reused or a new template is created, then given the id and trigger. A
        // notification found by id keeps its current trigger.
        if ( entry == null )
        {
            SmartEntityList list = mModel.notificationsTemplates();
            entry = (NotificationEntity)list.findByStringAttribute( "name",
                notificationTypeStr );
            if ( entry == null )
            {
                entry = (NotificationEntity)list.createAndAdd();
                entry.name().setAutomatic( notificationTypeStr );
            }
            entry.setId( hash );

            entry.triggerTimeMillis().setAutomatic( trigger );
        }
    }

    /**
     * utility method to create Quantity shortcut
     * 
     * @param type
     * @param stream
     */
    protected void createQuantity( SeedModel.SeedQuantities type, EntryEntity stream )
    {

        // Every translation of the type is offered as a candidate name, so a quantity already
        // named in any language is reused.
        Long key0 = getHashWithSeedCheck( new Enum[] { type } );
        createQuantity( tAll( type ), key0, stream );
    }

    /**
     * quantity created from two parts, named as "part0/part1"
     */
    protected void createQuantity( SeedModel.SeedQuantities type0, SeedModel.SeedQuantities type1,
        EntryEntity stream )
    {
        // Builds every "part0/part1" combination of both parts' translations; e.g. part0
        // translations [x, y] and part1 translations [z] give ["x/z", "y/z"].
        List<String> list = new ArrayList<String>();

        Long key0 = getHashWithSeedCheck( new Enum[] { type0, type1 } );

        List<String> all0 = tAll( type0 );
        List<String> all1 = tAll( type1 );

        for ( int i = 0; i < all0.size(); i++ )
        {
            String fix0 = all0.get( i );
            for ( int j = 0; j < all1.size(); j++ )
            {
                String fix1 = all1.get( j );
                list.add( fix0 + "/" + fix1 );
            }
        }
        createQuantity( list, key0, stream );
    }

    /**
     * Resolves the quantity for a seed id: the indexed entity if present, otherwise the first
     * existing quantity matching any candidate name, otherwise a new one named after the first
     * candidate. Either of the latter two is then stamped with the id, and the quantity is
     * attached to the entry when one is given.
     */
    protected void createQuantity( List<String> quants, Long key, EntryEntity stream )
    {
        QuantityEntity quantity;
        List<EntityData> ed = UidManager.getFromIndex( key );
        if ( ed.isEmpty() )
        {
            SmartEntityList list = mModel.quantities();

            Map<AttributeEntity, List<Entity>> testing = list.findAllByStringAttributes(
                "name", quants, true );

            // When matches exist, the first match's first entity is taken, whether one or several
            // attributes matched.
            if ( !testing.isEmpty() )
            {
                if ( testing.keySet().size() > 1 )
                {
                    quantity = (QuantityEntity)testing.entrySet().iterator().next().getValue().get(
                        0 );
                }
                else
                {
                    quantity = (QuantityEntity)testing.entrySet().iterator().next().getValue().get(
                        0 );
                }
            }
            else
            {
                quantity = (QuantityEntity)list.createAndAdd();
                quantity.name().setAutomatic( quants.get( 0 ) );
                // The new quantity is named only after the first candidate, which for a translated
                // name is the first "|" segment.
                quantity.newInsistentCreated();
            }
            quantity.setId( key );
        }
        else
        {
            EntityData ed_ = ed.get( 0 );

            quantity = (QuantityEntity)mModel.createProxyFor( ed_,
                "quantities", true );
        }
        if ( stream != null )
        {
            stream.setQuantity( quantity );
        }
    }

    /**
     * Adds an entry of the given sub-category to the entry list, with a
     * quantity made of one or two parts.
     */
    public EntryListEntity createSubAttribute( SeedModel.SeedCategories mainCat,
        SeedModel.SeedSubCategories subCat, SeedModel.SeedQuantities quantity,
        SeedModel.SeedQuantities quantity2, Double value, EntryListEntity stream )
    {
        // Without a second quantity part this delegates to the single-quantity overload; either
        // way the same list is returned and the new entry is reachable only through it.
        if ( quantity2 == null )
        {
            stream = createSubAttribute( mainCat, subCat, quantity, value, stream );
        }
        else
        {
            EntryEntity stream0 = createSubAttributeOnly( mainCat, subCat, value, stream );
            createQuantity( quantity, quantity2, stream0 );
        }
        return stream;
    }

    public EntryListEntity createSubAttribute( SeedModel.SeedCategories mainCat,
        SeedModel.SeedSubCategories subCat, SeedModel.SeedQuantities quantity, Double value,
        EntryListEntity stream )
    {
        EntryEntity stream0 = createSubAttributeOnly( mainCat, subCat, value, stream );
        createQuantity( quantity, stream0 );
        return stream;
    }

    /**
     * Resolves or creates the main attribute and its sub-attribute for the seed categories, links
     * the sub to its parent, and, when a list is given, appends a new entry for the sub-attribute.
     * Returns that entry, or null when stream is null.
     */
    protected EntryEntity createSubAttributeOnly( SeedModel.SeedCategories mainCat,
        SeedModel.SeedSubCategories subCat, Double value, EntryListEntity stream )
    {

        EntryEntity stream0 = null;
        List<String> mainCat_;
        mainCat_ = tAll( mainCat );

        // The main category's id is checked and recorded before the pair id, so a collision is
        // reported against the main key first.
        Long keyMain = getHashWithSeedCheck( new Enum[] { mainCat } );
        List<EntityData> ed0 = UidManager.getFromIndex( keyMain );
        // Nothing indexed under the main id: main attributes named by any translation of the
        // category are used instead, taking the final target of the first entity for each match.
        if ( ed0.isEmpty() )
        {
            Map<AttributeEntity, List<Entity>> testing = mModel.mainAttributes()
                .findAllByStringAttributes( "name", mainCat_, true );

            for ( Map.Entry<AttributeEntity, List<Entity>> item : testing.entrySet() )
            {
                if ( !item.getValue().isEmpty() )
                {
                    ed0.add( ( (AttributeEntity)item.getValue().get( 0 ) ).getFinalTarget() );
                }
            }
        }

        Long key = getHashWithSeedCheck( new Enum[] { mainCat, subCat } );
        List<EntityData> ed = UidManager.getFromIndex( key );

        AttributeEntity main_;
        // Still nothing found, so the main attribute is looked up by its first translated name or
        // created with it, then given the seed id.
        if ( ed0.isEmpty() )
        {
            // attribute not found
            SmartEntityList list = mModel.mainAttributes();
            main_ = (AttributeEntity)list.findByStringAttribute( "name",
                tFirst( mainCat ) );
            if ( main_ == null )
            {
                main_ = (AttributeEntity)list.createAndAdd();
                main_.setValue( String.class, "name", tFirst( mainCat ) );
            }
            main_.setId( keyMain );
        }
        else
        {
            // attribute found
            EntityData ed_ = ed0.get( 0 );
            main_ = (AttributeEntity)ed_.createNewProxy(
                mModel.entityDescriptorFor( "mainAttributes" ),
                mModel, "mainAttributes" );
        }

        AttributeEntity sub_;
        if ( ed.isEmpty() )
        {
            SmartEntityList list = mModel.subAttributes();
            // The sub-attribute is matched on its own name together with its parent's name, so
            // equally named sub-categories under different main categories stay apart.
            sub_ = (AttributeEntity)list.findByNameWithParentName( tFirst( subCat ),
                tFirst( mainCat ) );
            if ( sub_ == null )
            {
                sub_ = (AttributeEntity)list.createAndAdd();
                sub_.setValue( String.class, "name", tFirst( subCat ) );
            }
            sub_.setId( key );
        }
        else
        {
            // attribute found
            EntityData ed_ = ed.get( 0 );
            sub_ = (AttributeEntity)ed_.createNewProxy(
                mModel.entityDescriptorFor( "subAttributes" ),
                mModel, "subAttributes" );
        }
        // link to parent and his application in parent list
        sub_.setParent( main_ );
        // Adds the sub-attribute to the parent's children only if it is not already there, so
        // repeated seeding does not duplicate it.
        sub_.getParent().addToManyEntitiesIfNew( "children", sub_.getCurrentTarget() );

        if ( stream != null )
        {
            stream0 = stream.newEntry( sub_, null );

            if ( value != null )
            {
                stream0.value().setAutomatic( value );
            }

            // append the new entry at the end of the list
            SmartEntityList entries = stream.getEntries();
            // Inserting at index size() appends the entry after all existing ones.
            entries.add( entries.size(), stream0 );
        }
        return stream0;
    }

    @Override
    public ArrayList<String> getAllNoTranslationFound()
    {
        return mAllNoTranslationFound;
    }

    /**
     * Returns the first graph with exactly this name and type, or null when none matches.
     */
    GraphEntity getFirstGraphByName( String name, String type )
    {
        GraphEntity first = null;
        ArrayList<GraphEntity> list = getGraphByNameAndType( name, type );
        if ( !list.isEmpty() )
        {
            first = list.get( 0 );
        }
        return first;
    }

    /**
     * Scans all graphs linearly and keeps those whose name and type both equal the arguments
     * exactly; no translation is applied.
     */
    protected ArrayList<GraphEntity> getGraphByNameAndType( String name, String type )
    {

        ArrayList<GraphEntity> list = new ArrayList<>();

        for ( Entity ent : mModel.graphs() )
        {
            if ( ( (GraphEntity)ent ).name().get().equals( name )
                 && ( (GraphEntity)ent ).type().get().equals( type ) )
            {
                list.add( (GraphEntity)ent );
            }
        }
        return list;
    }

    /**
     * Uses this helper's own generatedIds, so collisions are detected across every seeding call
     * made on this instance.
     */
    public Long getHashWithSeedCheck( Enum[] fields )
    {
        return getHashWithSeedCheck( fields, generatedIds );
    }

    /**
     * Does nothing when the category has no indexed entity. Main categories are reached through
     * the mainAttributes list and contexts through the contexts list; the icon is set only if the
     * entity does not already have one.
     */
    public void seedIconForAttribute( Enum category, SeedModel.SeedIcons icon_ )
    {
        String icon = icon_.toString();
        Long hash = getHashWithSeedCheck( new Enum[] { category } );
        List<EntityData> attributeId = UidManager.getFromIndex( hash );
        if ( !attributeId.isEmpty() )
        {
            EntityData image = seedIconOnly( icon );

            EntityData target = attributeId.get( 0 );
            String listName = null;
            if ( category instanceof SeedModel.SeedCategories )
            {
                listName = ModelEntity.FieldNames.mainAttributes.toString();
            }
            else if ( category instanceof SeedModel.SeedContexts )
            {
                listName = ModelEntity.FieldNames.contexts.toString();
            }
            EntityWithImage attribute = (EntityWithImage)target.createNewProxy(
                mModel.entityDescriptorFor( listName ), mModel, listName );
            attribute.setIconIfNew( image, true );
        }
    }

    /**
     * Reuses the image indexed under the icon name's hash, updating its source file and id, or
     * else builds it from the parsed icon info. The returned value is the image's underlying
     * entity data.
     */
    protected EntityData seedIconOnly( String icon )
    {
        Long seedHash = getStringHashWithSeedCheck( icon );
        List<EntityData> imageId = UidManager.getFromIndex( seedHash );
        // The helper passes itself as the translator, so icon names are resolved through the same
        // mTranslation table.
        IconInfo iconInfo = IconInfo.create( icon, this );
        EntityData image;
        if ( imageId.isEmpty() )
        {
            ImageEntity icons = ImageEntity.setOrCreateFromIconParsed( mModel, iconInfo );
            image = icons.getFinalTarget();
        }
        else
        {
            image = imageId.get( 0 );

            ImageEntity imageMain = (ImageEntity)mModel.ImageManager().createProxyFor( image,
                ImageManagerEntity.FieldNames.images.toString(), true );
            imageMain.sourceFile().setAutomatic( icon );
            imageMain.setId( seedHash );
        }
        return image;
    }

    public List<String> tAll( Enum str )
    {
        return tAll( str.toString() );
    }

    @Override
    public List<String> tAll( String str )
    {
        List<String> result = null;
        if ( mTranslation != null )
        {
            String key = new String( str );
            key = key.replaceAll( " ", "_" ).toLowerCase();
            String allStr = mTranslation.get( SEED_PREFIX + key );
            if ( allStr != null )
            {
                // Arrays.asList returns a fixed-size list, so callers cannot add to or remove from
                // a translated result.
                result = Arrays.asList( allStr.split( SEED_TRANSLATION_SEPARATOR ) );
            }
        }

        // On a miss the string is recorded and the list holds only its enum text, e.g. "FOO_BAR"
        // becomes ["FOO BAR"].
        if ( result == null )
        {
            mAllNoTranslationFound.add( str );
            result = new ArrayList<>();
            result.add( t_enumString( str ) );
        }
        return result;
    }

    public String tFirst( Enum str )
    {
        return tFirst( str.toString() );
    }

    @Override
    public String tFirst( String str )
    {
        String result = null;
        if ( mTranslation != null )
        {
            String key = new String( str );
            key = key.replaceAll( " ", "_" ).toLowerCase();
            String allStr = mTranslation.get( SEED_PREFIX + key );
            if ( allStr != null )
            {
                String[] array = allStr.split( SEED_TRANSLATION_SEPARATOR );
                result = array[0];
            }
        }
        if ( result == null )
        {
            mAllNoTranslationFound.add( str );
            result = t_enumString( str );
        }
        return result;
    }

}
