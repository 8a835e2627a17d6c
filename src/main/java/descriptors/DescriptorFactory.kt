package descriptors

import app.javamodel.JavaElement

/**
 * Creates a [DescriptorHolder] for the given element.
 */
interface DescriptorFactory {
    fun create(owner: JavaElement): DescriptorHolder
}
