package androidx.databinding;

/**
 * The mapper that DataBindingUtil creates; it merges the app's mapper, which lists the SDK's.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new life.inaction.ironfist.DataBinderMapperImpl());
  }
}
