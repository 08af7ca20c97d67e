/*
 * Builds and caches reflection metadata for persisted classes, and acts as their common base
 * class, giving them describe and toString. infoFor keeps one TableInfo per class. TableInfo walks
 * the class hierarchy, picks the persisted fields and sorts them into plain, array, object and
 * object-array groups. Each field becomes a ColumnInfo holding its TypeInfo, column name and
 * optional masking converter. describe reads those groups back from an instance to print its field
 * values, masking some of them through a TypeConverter.
 */
package tiny.lib.sorm;

import android.support.annotation.Nullable;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import tiny.lib.log.Log2;
import tiny.lib.misc.AppContext;
import tiny.lib.misc.util.StringUtils;
import tiny.lib.sorm.annotations.Column;
import tiny.lib.sorm.annotations.Table;

public class ReflectionUtils {

    /**
     * Filled only by infoFor. itemsByClassName below gets the same entries, keyed by
     * Class.getName().
     */
    private static HashMap<Class<?>, TableInfo> itemsByClass = new HashMap<>();
    private static HashMap<String, TableInfo> itemsByClassName = new HashMap<>();

    /**
     * Read when the class is first loaded, so AppContext must already be able to supply a context
     * by then.
     */
    private static ClassLoader classLoader = AppContext.getContext().getClassLoader();

    /**
     * Shared converter instances, one per converter class, created the first time a ColumnInfo
     * needs that class.
     */
    static HashMap<Class<? extends TypeConverter>, TypeConverter> maskers = new HashMap<>();

    /**
     * Maps byte, short, int and long, primitive and boxed, to the boxed valueOf(String) parser.
     * TypeInfo copies the matching entry, so every other type gets a null valueOfMethod.
     */
    static HashMap<Class<?>, Method> valueOfMethods = new HashMap<>();
    /**
     * setValue writes these when null is assigned to a primitive field. char has no entry.
     */
    static HashMap<Class<?>, Object> primitivesDefaultValues;

    static {
        // If a lookup fails, the stack trace is printed and the map keeps only the entries added
        // before the failure.
        try {
            valueOfMethods.put(byte.class, Byte.class.getMethod("valueOf", String.class));
            valueOfMethods.put(short.class, Short.class.getMethod("valueOf", String.class));
            valueOfMethods.put(int.class, Integer.class.getMethod("valueOf", String.class));
            valueOfMethods.put(long.class, Long.class.getMethod("valueOf", String.class));
            valueOfMethods.put(Byte.class, Byte.class.getMethod("valueOf", String.class));
            valueOfMethods.put(Short.class, Short.class.getMethod("valueOf", String.class));
            valueOfMethods.put(Integer.class, Integer.class.getMethod("valueOf", String.class));
            valueOfMethods.put(Long.class, Long.class.getMethod("valueOf", String.class));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        for (Method m : valueOfMethods.values()) {
            m.setAccessible(true);
        }
        primitivesDefaultValues = new HashMap<>();
        primitivesDefaultValues.put(byte.class, (byte)0);
        primitivesDefaultValues.put(short.class, (short)0);
        primitivesDefaultValues.put(int.class, 0);
        primitivesDefaultValues.put(long.class, (long)0);
        primitivesDefaultValues.put(boolean.class, false);
        primitivesDefaultValues.put(double.class, (double)0);
        primitivesDefaultValues.put(float.class, (float)0);
    }

    protected ReflectionUtils() {}

    /**
     * Returns the part after the last dot. For example, "a.b.Note" gives "Note" and
     * "a.b.Outer$Inner" gives "Outer$Inner". Primitive names and names without a package are
     * returned unchanged.
     */
    static String simpleName(Class<?> cls) {
        String name = cls.getName();
        if (cls.isPrimitive()) {
            return name;
        }
        int idx = name.lastIndexOf('.');
        if (idx < 0) {
            return name;
        }
        return name.substring(idx + 1);
    }


    /**
     * Classifies one Java type once, so callers can test flags instead of repeating class
     * comparisons.
     */
    public static class TypeInfo {

        public final Class<?> type;

        public final boolean primitive;

        /**
         * Each flag is true for both the primitive and the boxed form. For example, isInt holds
         * for int.class and for Integer.class.
         */
        public final boolean isByte, isShort, isInt, isLong;
        public final boolean isFloat, isDouble;
        public final boolean isBoolean;
        public final boolean isEnum;
        public final boolean isArray;
        /**
         * Null when the type is not an enum, because Class.getEnumConstants returns null in that
         * case.
         */
        public final Object[] enumConstants;

        public final boolean isString;

        public final boolean isDbObject;

        public final Method valueOfMethod;
        private final Constructor<?> constructor;


        public TypeInfo(Class<?> type) {
            this.type = type;

            primitive = type.isPrimitive();
            isByte = type == byte.class || type == Byte.class;
            isShort = type == short.class || type == Short.class;
            isInt = type == int.class || type == Integer.class;
            isLong = type == long.class || type == Long.class;
            isFloat = type == float.class || type == Float.class;
            isDouble = type == double.class || type == Double.class;
            isBoolean = type == boolean.class || type == Boolean.class;
            isEnum = type.isEnum();
            enumConstants = type.getEnumConstants();
            isArray = type.isArray();

            isString = type == String.class;

            // True for ReflectionUtils itself and for any subclass. These are the types treated as
            // references to other persisted objects.
            isDbObject = ReflectionUtils.class.isAssignableFrom(type);

            valueOfMethod = valueOfMethods.get(type);

            // Primitives keep a null constructor. A class without a no-arg constructor also ends
            // with a null constructor; the early return is allowed because every other final field
            // is already assigned.
            Constructor<?> ctor = null;
            if (! primitive) {
                try {
                    ctor = type.getDeclaredConstructor();
                } catch (NoSuchMethodException e) {
                    this.constructor = null;
                    return;
                }

                ctor.setAccessible(true);
            }

            this.constructor = ctor;
        }


        /**
         * Enums count as integral here, next to the four whole-number types.
         */
        public boolean isIntegral() {
            return isInt || isLong || isByte || isShort || isEnum;
        }

        public boolean isFloating() {
            return isFloat || isDouble;
        }

    }

    /**
     * Wraps one persisted field: its type metadata, column name, index flag, masking setup, and
     * for arrays the element type.
     */
    public static class ColumnInfo {

        public final TypeInfo typeInfo;
        public final TypeInfo componentInfo;

        public final Field field;

        public final String name;

        public final Class<?> type, componentType;
        public final boolean isDbObject, componentIsDbObject;

        public final String columnName;
        public final boolean indexed;

        /**
         * References to other persisted objects have no SQLite column type, so they get no column.
         */
        public final boolean ignored;

        public final boolean masked;
        public final TypeConverter masker;

        public final String typeName, componentTypeName;

        public ColumnInfo(Field field) {
            this.field = field;
            // Made accessible so getValue and setValue also work on private fields.
            this.field.setAccessible(true);

            name = field.getName();
            type = field.getType();
            typeName = type.getName();
            typeInfo = new TypeInfo(type);
            isDbObject = typeInfo.isDbObject;
            componentType = type.getComponentType();

            indexed = field.isAnnotationPresent(Index2.class);
            Column annCol = field.getAnnotation(Column.class);
            // columnName is set to the field name only when the field has a Column annotation.
            // Fields chosen through Index2 or allFields keep a null columnName.
            if (annCol != null) {
                columnName = name;
            } else {
                columnName = null;
            }

            if (annCol != null) {
                // Masking is turned on by the Column annotation's unique() flag. Its converter
                // class is then resolved through the shared maskers map.
                masked = annCol.unique();
                if (masked) {
                    Class<? extends TypeConverter> converterClass = annCol.converter();

                    TypeConverter converter = maskers.get(converterClass);
                    if (converter == null) {
                        try {
                            // If creation throws, the error is logged and null is stored. A stored
                            // null reads back as null, so the next ColumnInfo using that converter
                            // class tries again. Until then masker stays null, and describe prints
                            // the raw value.
                            converter = converterClass.newInstance();
                        } catch (InstantiationException e) {
                            Log2.error("Error", e);
                        } catch (IllegalAccessException e) {
                            Log2.error("Error", e);
                        }
                        maskers.put(converterClass, converter);
                    }

                    this.masker = converter;
                } else {
                    this.masker = null;
                }
            } else {
                masked = false;
                this.masker = null;
            }

            // getComponentType is null for non-array fields, so all component metadata stays empty
            // for them.
            if (componentType == null) {
                this.componentInfo = null;
                this.componentTypeName = null;
                this.componentIsDbObject = false;
            } else {
                this.componentInfo = new TypeInfo(componentType);
                componentTypeName = componentType.getName();
                componentIsDbObject = this.componentInfo.isDbObject;
            }
            // Fields that hold a persisted object, or an array of them, are marked ignored. For
            // example, a Note[] field gives componentIsDbObject true and ignored true.
            ignored = isDbObject || componentIsDbObject;
        }

        public Object getValue(Object owner) throws IllegalAccessException {
            return field.get(owner);
        }

        /**
         * Assigning null to a primitive writes its zero value; for example, null into an int field
         * stores 0. A value of the wrong type makes Field.set throw IllegalArgumentException,
         * which is logged with both simple type names and rethrown. A null char has no default
         * entry, so it fails the same way.
         */
        public void setValue(Object owner, @Nullable Object value) throws IllegalAccessException {
            try {
                if (value == null && typeInfo.primitive) {
                    field.set(owner, primitivesDefaultValues.get(type));
                } else {
                    field.set(owner, value);
                }
            } catch(java.lang.IllegalArgumentException e) {
                Log2.errorFormat("Can't set %s to %s", value==null?"null":value.getClass().getSimpleName(),
                        type.getSimpleName());
                throw e;
            }
        }

    }


    /**
     * Metadata for one persisted class: its no-arg constructor, its table name, and its persisted
     * fields split into four groups.
     */
    public static class TableInfo {
        public final Constructor<?> constructor;
        public final String className, tableName;

        public final ColumnInfo[] plainFields, arrayFields, objectFields, objectArrayFields;

        /**
         * Tries the declared no-arg constructor first, then the public one. If neither exists, it
         * throws ConstructorNotFoundException, and infoFor caches nothing for that class.
         */
        public TableInfo(Class<?> clazz) {
            Constructor<?> ctor;
            try {
                ctor = clazz.getDeclaredConstructor();
            } catch(Exception ignored) {
                try {
                    ctor = clazz.getConstructor();
                } catch(Exception e) {
                    throw new ConstructorNotFoundException("Can't find "+clazz.getName()+"<init>()", e);
                }
            }
            this.constructor = ctor;
            // Needed so create can call a constructor that is not public.
            this.constructor.setAccessible(true);

            className = clazz.getName();

            ArrayList<ColumnInfo> plain = new ArrayList<ColumnInfo>(),
                    array = new ArrayList<ColumnInfo>(),
                    object = new ArrayList<ColumnInfo>(),
                    objectArray = new ArrayList<ColumnInfo>(),
                    all = new ArrayList<ColumnInfo>();



            Table table = clazz.getAnnotation(Table.class);
            String name = table == null ? null : table.name();
            // A missing or empty Table name falls back to the simple class name, e.g. "a.b.Note"
            // gives "Note".
            tableName = StringUtils.isEmpty(name) ? simpleName(clazz) : name;


            // Pushes the class and then each superclass, stopping below ReflectionUtils or Object.
            // Popping starts from the topmost superclass, so inherited fields come before subclass
            // fields in each group. For Note extends Base extends ReflectionUtils, Note and Base
            // are pushed; Base pops first.
            Stack<Class<?>> stack = new Stack<Class<?>>();
            Class<?> walker = clazz;
            while (walker != null
                    && walker != ReflectionUtils.class
                    && walker != Object.class) {
                stack.push(walker);
                walker = walker.getSuperclass();
            }

            while (! stack.empty()) {
                Class<?> current = stack.pop();
                // Each class in the chain is checked for its own Table annotation, so allFields
                // applies only to the fields that class declares.
                Table annotation = current.getAnnotation(Table.class);
                // when set, every field is persisted unless marked transient
                boolean allFieldsByDefault = annotation != null && annotation.allFields();

                for (Field field : current.getDeclaredFields()) {
                    // With allFields, every field that is not marked Transient is taken. Otherwise
                    // only fields with Column or Index2 are taken.
                    if (allFieldsByDefault ? !field.isAnnotationPresent(Transient.class)
                            : (field.isAnnotationPresent(Column.class)
                                              || field.isAnnotationPresent(Index2.class)))
                    {
                        // Final and static fields are never persisted, even under allFields.
                        if (!Modifier.isFinal(field.getModifiers()) && !Modifier.isStatic(field.getModifiers())) {
                            final ColumnInfo colInfo = new ColumnInfo(field);

                            // The order of the checks matters: persisted-object references come
                            // first, then arrays of persisted objects, then other arrays, then
                            // everything else.
                            if (colInfo.isDbObject) {
                                object.add(colInfo);
                            } else if (colInfo.type.isArray() && colInfo.componentIsDbObject) {
                                objectArray.add(colInfo);
                            } else if (colInfo.type.isArray()) {
                                array.add(colInfo);
                            } else {
                                plain.add(colInfo);
                            }
                        }
                    }
                }

            }

            // Each array is sized exactly to its list, so toArray fills it in place and keeps the
            // list order.
            plainFields = new ColumnInfo[plain.size()];
            copyInto(plain, plainFields);
            arrayFields = new ColumnInfo[array.size()];
            copyInto(array, arrayFields);
            objectFields = new ColumnInfo[object.size()];
            copyInto(object, objectFields);
            objectArrayFields = new ColumnInfo[objectArray.size()];
            copyInto(objectArray, objectArrayFields);
        }

        private void copyInto(ArrayList<ColumnInfo> src, ColumnInfo[] target) {
            src.toArray(target);
        }

        /**
         * Uses reflection to create an empty instance of the class we work around.
         */
        public ReflectionUtils create() {
            // Any reflection failure, including an exception thrown inside the constructor, is
            // rethrown as a RuntimeException.
            try {
                return (ReflectionUtils) constructor.newInstance();
            } catch(Exception e) {
                throw new RuntimeException("call to <init>() failed", e);
            }
        }

        /**
         * @return all persisted fields, including those of superclasses
         */
        public ColumnInfo[] allFields() {
            // Builds a new array on each call, in the order plain, array, object, object-array.
            // For example, 2 plain fields and 1 array field give a length of 3 with the array
            // field last.
            ColumnInfo[] fields = new ColumnInfo[plainFields.length+arrayFields.length+objectFields.length+objectArrayFields.length];
            int dst = 0;
            System.arraycopy(plainFields, 0, fields, dst, plainFields.length); dst+=plainFields.length;
            System.arraycopy(arrayFields, 0, fields, dst, arrayFields.length); dst+=arrayFields.length;
            System.arraycopy(objectFields, 0, fields, dst, objectFields.length); dst+=objectFields.length;
            System.arraycopy(objectArrayFields, 0, fields, dst, objectArrayFields.length); dst+=objectArrayFields.length;
            return fields;
        }
    }


    /**
     * Synchronized, so each class gets exactly one TableInfo, shared by every later caller.
     */
    public static synchronized TableInfo infoFor(Class<?> clazz) {
        TableInfo info = itemsByClass.get(clazz);
        if (info == null) {
            info = new TableInfo(clazz);
            itemsByClass.put(clazz, info);
            itemsByClassName.put(clazz.getName(), info);
        }
        return info;
    }


    protected TableInfo getClassInfo() {
        // Uses the runtime class, so each subclass instance gets the metadata of its own concrete
        // class.
        return infoFor(getClass());
    }


    /**
     * @param fillSub - log content of referenced PDO objects, if any
     */
    public String describe(boolean fillSub) {
        StringBuilder buf = new StringBuilder();

        final TableInfo info = getClassInfo();
        buf.append(info.tableName);
        buf.append("@");
        buf.append(Integer.toHexString(hashCode()));

        // A class with no persisted fields prints only its table name and hash, such as "Note@1f",
        // with no braces.
        boolean addDetails = info.plainFields.length > 0
                || info.arrayFields.length > 0
                || info.objectFields.length > 0
                || info.objectArrayFields.length > 0;

        if (!addDetails) {
            return buf.toString();
        }

        buf.append(" {");
        try {
            // Every entry ends with ", " and the last one is trimmed after the loops. A masked
            // field prints the converter's output; other fields print their value through %s, so
            // null shows as "null".
            for (final ColumnInfo col : info.plainFields) {
                if (col.masked && col.masker!=null) {
                    buf.append(String.format("%s:%s, ", col.name, col.masker.mask(col.getValue(this))));
                } else {
                    buf.append(String.format("%s:%s, ", col.name, col.getValue(this)));
                }
            }
            // With fillSub and a non-null array, the output is like "tags:[String@2a cnt=2 a, b],
            // ". Without fillSub it is "tags:[String], ", and a null array gives "tags:[String
            // (null)], ". Masking is applied to each element's toString text.
            for (final ColumnInfo col : info.arrayFields) {
                final Object array = col.getValue(this);
                buf.append(String.format("%s:[%s", col.name, simpleName(col.componentType)));
                if (array != null && fillSub) {
                    buf.append('@');
                    buf.append(Integer.toHexString(array.hashCode()));
                    final int length = Array.getLength(array);
                    buf.append(" cnt=");
                    buf.append(length);
                    buf.append(" ");
                    for (int i=0; i < length; i++) {
                        if (i>0) { buf.append(", "); }
                        final Object e = Array.get(array, i);
                        if (col.masked && col.masker!=null) {
                            buf.append(e==null?"(null)" : col.masker.mask(e.toString()));
                        } else {
                            buf.append(e==null?"(null)" : e.toString());
                        }
                    }
                    buf.append("], ");
                } else {
                    if (array == null) {
                        buf.append(" (null)");
                    }
                    buf.append("], ");
                }
            }
            // Referenced objects are described recursively, passing the same fillSub value.
            for (final ColumnInfo col : info.objectFields) {
                final ReflectionUtils value = (ReflectionUtils) col.getValue(this);
                buf.append(String.format("%s:%s, ", col.name, (value == null) ? "(null)" : value.describe(fillSub)));
            }
            // Same layout as the array loop, but each element is described recursively instead of
            // printed with toString.
            for (final ColumnInfo col : info.objectArrayFields) {
                final Object array = col.getValue(this);
                buf.append(String.format("%s:[%s", col.name, simpleName(col.componentType)));
                if (array != null && fillSub) {
                    buf.append('@');
                    buf.append(Integer.toHexString(array.hashCode()));
                    final int length = Array.getLength(array);
                    buf.append(" cnt=");
                    buf.append(length);
                    buf.append(" ");
                    for (int i=0; i < length; i++) {
                        if (i>0) { buf.append(", "); }
                        final ReflectionUtils e = (ReflectionUtils) Array.get(array, i);
                        buf.append(e==null?"(null)" : e.describe(fillSub));
                    }
                    buf.append("], ");
                } else {
                    if (array == null) {
                        buf.append(" (null)");
                    }
                    buf.append("], ");
                }
            }
        } catch(Exception e) {
            // A failing read stops the field list early but keeps the text built so far. If
            // nothing was added after " {", the trim removes " {" itself, giving for example
            // "Note@1f}".
            e.printStackTrace();
        }

        // delete ", " suffix
        buf.delete(buf.length() - 2, buf.length());

        // Full example: a Note with id 3 and title "x" prints "Note@1f {id:3, title:x}".
        return buf.append("}").toString();
    }



    @Override
    public String toString() {
        // The short form: array and object-array fields show only their element type, and nested
        // objects are described with fillSub false.
        return describe(false);
    }

    /**
     * Empty hooks for subclasses to override. Nothing in this class calls them.
     */
    protected void onBeforeSave() { }
    protected void onAfterLoad() { }



}
