/* Client side of the ev components. */

/** Returns the jQuery selector of the element of a JSF client id. */
function jqEscapeAndAddHashmark(id) {
    return '#' + id.replace(/:/g, '\\:');
}

/** Posts the form of a file input with its files to the upload URL, lists the uploaded files, then calls done. */
function evFileUpload(input, url, done) {
    var form = input.form;
    var request = new XMLHttpRequest();
    function link(text, fileUrl) {
        var a = document.createElement('a');
        a.textContent = text;
        a.href = fileUrl;
        a.onclick = function () {
            a.href = fileUrl + '&javax.faces.ViewState=' + encodeURIComponent(form.elements['javax.faces.ViewState'].value);
        };
        return a;
    }
    request.open('POST', url);
    request.onload = function () {
        JSON.parse(request.responseText).forEach(function (file) {
            var item = document.createElement('li');
            var remove = link('delete', file.delete_url);
            item.appendChild(link(file.name, file.url));
            item.appendChild(remove);
            remove.addEventListener('click', function (event) {
                var deletion = new XMLHttpRequest();
                deletion.open('GET', remove.href);
                deletion.onload = function () {
                    item.parentNode.removeChild(item);
                };
                deletion.send();
                event.preventDefault();
            });
            document.getElementById(input.id.replace(/input$/, 'files')).appendChild(item);
        });
        done();
    };
    request.send(new FormData(form));
}

/** Moves the data scroller of a client id to a page. */
function evGoToPage(scrollerId, pageIndex) {
    document.getElementById(scrollerId + ':pageIndex').value = pageIndex;
    document.getElementById(scrollerId + ':go').click();
    return false;
}
