package androidx.databinding;

/**
 * DataBindingUtil creates exactly this class; it hands every layout on to the app's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new org.welvoria.school.DataBinderMapperImpl());
  }
}
