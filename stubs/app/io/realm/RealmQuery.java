// Stand-in for Realm's Java API (io.realm): Realm's native engine does not load on a JVM.
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Conditions on a model's fields (Java field names). Chained conditions must all hold; or() joins
 * the conditions before it and after it as alternatives. Numbers compare by value, whatever their
 * type.
 */
public class RealmQuery<E> {
    private interface Condition {
        boolean test(Object fieldValue);
    }

    private final RealmStore store;
    private final Class<E> clazz;
    private static final class Term {
        final String fieldName;
        final Condition condition;

        Term(String fieldName, Condition condition) {
            this.fieldName = fieldName;
            this.condition = condition;
        }
    }

    /** Alternatives, each a list of field conditions that must all hold. */
    private final List<List<Term>> groups = new ArrayList<>();
    private String sortField;
    private Sort sortOrder;

    RealmQuery(RealmStore store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
        groups.add(new ArrayList<Term>());
    }

    public RealmQuery<E> equalTo(String fieldName, final String value) {
        return add(fieldName, new Condition() {
            @Override
            public boolean test(Object fieldValue) {
                return value == null ? fieldValue == null : value.equals(fieldValue);
            }
        });
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return equalNumber(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return equalNumber(fieldName, value);
    }

    public RealmQuery<E> lessThan(String fieldName, final long value) {
        return add(fieldName, new Condition() {
            @Override
            public boolean test(Object fieldValue) {
                return fieldValue instanceof Number && compare((Number) fieldValue, value) < 0;
            }
        });
    }

    public RealmQuery<E> greaterThan(String fieldName, final long value) {
        return add(fieldName, new Condition() {
            @Override
            public boolean test(Object fieldValue) {
                return fieldValue instanceof Number && compare((Number) fieldValue, value) > 0;
            }
        });
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, final int value) {
        return add(fieldName, new Condition() {
            @Override
            public boolean test(Object fieldValue) {
                return fieldValue instanceof Number && compare((Number) fieldValue, value) >= 0;
            }
        });
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<Term>());
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        checkField(fieldName);
        this.sortField = fieldName;
        this.sortOrder = sortOrder;
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        // Nothing here checks that the Realm is still open, unlike Realm, which throws
        // IllegalStateException when a query runs on a closed instance.
        for (Object object : store.all(clazz)) {
            if (matches(object)) {
                found.add(clazz.cast(object));
            }
        }
        if (sortField != null) {
            Collections.sort(found, new Comparator<E>() {
                @Override
                @SuppressWarnings("unchecked")
                public int compare(E a, E b) {
                    Comparable<Object> x = (Comparable<Object>) RealmStore.value(a, sortField);
                    Comparable<Object> y = (Comparable<Object>) RealmStore.value(b, sortField);
                    int order = x == null ? (y == null ? 0 : -1) : y == null ? 1 : x.compareTo(y);
                    return sortOrder == Sort.DESCENDING ? -order : order;
                }
            });
        }
        // The results are a list fixed when findAll runs, unlike Realm, whose RealmResults keep
        // updating as the stored data changes.
        return new RealmResults<>(store, found);
    }

    /** The first match, or null. */
    public E findFirst() {
        RealmResults<E> found = findAll();
        return found.isEmpty() ? null : found.get(0);
    }

    public long count() {
        return findAll().size();
    }

    private RealmQuery<E> equalNumber(String fieldName, final Number value) {
        return add(fieldName, new Condition() {
            @Override
            public boolean test(Object fieldValue) {
                if (value == null || fieldValue == null) {
                    return value == fieldValue;
                }
                return fieldValue instanceof Number && compare((Number) fieldValue, value.longValue()) == 0;
            }
        });
    }

    private RealmQuery<E> add(String fieldName, Condition condition) {
        checkField(fieldName);
        groups.get(groups.size() - 1).add(new Term(fieldName, condition));
        return this;
    }

    private void checkField(String fieldName) {
        if (!RealmStore.model(clazz).fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class '"
                    + clazz.getSimpleName() + "'.");
        }
    }

    private boolean matches(Object object) {
        for (List<Term> group : groups) {
            boolean all = true;
            for (Term term : group) {
                if (!term.condition.test(RealmStore.value(object, term.fieldName))) {
                    all = false;
                    break;
                }
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private static int compare(Number fieldValue, long value) {
        if (fieldValue instanceof Double || fieldValue instanceof Float) {
            return Double.compare(fieldValue.doubleValue(), value);
        }
        return Long.compare(fieldValue.longValue(), value);
    }
}
